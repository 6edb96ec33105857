// Stand-in for IAIK commons' Wrapper: a mutable holder for a value handed back through a parameter.
package at.iaik.commons.data;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.AllArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Wrapper<T> {
    private T value;
}
