// Stand-in for the IAIK XSECT provider: a provider named "XSECT" that serves the JDK's own XML
// Digital Signature implementation (each service hands on to the JDK's "XMLDSig" provider).
package iaik.xml.crypto;

import iaik.security.provider.IAIK;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.Map;

public class XSecProvider extends Provider {
    private static final long serialVersionUID = 1L;

    public XSecProvider() {
        super("XSECT", "1.0", "XML Digital Signature over the JDK's implementation");
        for (Service service : Security.getProvider("XMLDSig").getServices()) {
            String mechanism = service.getAttribute("MechanismType");
            putService(new Service(this, service.getType(), service.getAlgorithm(), service.getClassName(), null,
                mechanism == null ? null : Map.of("MechanismType", mechanism)) {
                @Override
                public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
                    return service.newInstance(constructorParameter);
                }
            });
        }
    }

    public static void addAsProvider(boolean addAlgorithmProviders) {
        if (addAlgorithmProviders) {
            IAIK.addAsProvider();
        }
        if (Security.getProvider("XSECT") == null) {
            Security.addProvider(new XSecProvider());
        }
    }
}
