// Stand-in for IAIK commons' AssureUnique: refuses a value registered twice under the same key.
package at.iaik.commons.helper;

import java.util.HashSet;
import java.util.Set;

public class AssureUnique {
    private final Set<String> registered = new HashSet<>();

    public void register(String key, String value) throws AssureUniqueException {
        if (!registered.add(key + "\u0000" + value)) {
            throw new AssureUniqueException("\"" + value + "\" is already registered for \"" + key + "\".");
        }
    }
}
