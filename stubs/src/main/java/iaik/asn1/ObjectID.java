// Stand-in for IAIK-JCE's ObjectID: an ASN.1 object identifier with a registered short name.
package iaik.asn1;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectID {
    /**
     * Only the seven OIDs declared below are registered in this stub, so getRegisteredObjectID
     * gives null for any other OID; IAIK-JCE registers many more predefined ones.
     */
    private static final Map<String, ObjectID> REGISTRY = new ConcurrentHashMap<>();

    public static final ObjectID commonName = register("2.5.4.3", "commonName");
    public static final ObjectID serialNumber = register("2.5.4.5", "serialNumber");
    public static final ObjectID country = register("2.5.4.6", "countryName");
    public static final ObjectID organization = register("2.5.4.10", "organizationName");
    public static final ObjectID organizationalUnit = register("2.5.4.11", "organizationalUnitName");
    public static final ObjectID title = register("2.5.4.12", "title");
    public static final ObjectID emailAddress = register("1.2.840.113549.1.9.1", "emailAddress");

    private final String id;
    private final String name;

    public ObjectID(String id) {
        this(id, id);
    }

    public ObjectID(String id, String name) {
        this.id = id;
        this.name = name;
    }

    private static ObjectID register(String id, String name) {
        ObjectID oid = new ObjectID(id, name);
        REGISTRY.put(id, oid);
        return oid;
    }

    /** The registered instance for the dotted OID, or null if none is registered. */
    public static ObjectID getRegisteredObjectID(String id) {
        return REGISTRY.get(id);
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectID && ((ObjectID) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
