// Stand-in for IAIK commons' DataPackage: bytes with their MIME type.
package at.iaik.commons.data;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class DataPackage {
    private final String mimeType;
    private final byte[] data;

    @Override
    public String toString() {
        return "DataPackage[" + mimeType + ", " + (data == null ? 0 : data.length) + " bytes]";
    }
}
