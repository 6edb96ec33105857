// Stand-in for the MOA-SS client's MetaInfo: the MIME type and description of signed data.
package asit.moa.client.sign;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class MetaInfo {
    private final String mimeType;
    private final String description;
}
