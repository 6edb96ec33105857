// Stand-in for asit.not's notification template: its body, Verfahrens-ID, signer certificate and stylesheet.
package asit.not.template;

import java.security.cert.X509Certificate;

import org.w3c.dom.Document;

public class Template {
    private final String verfahrensID;
    private final VerificationProfile verificationProfile;
    private final StyleSheetProfile styleSheetProfile;
    private final Document body;

    public Template(String verfahrensID, VerificationProfile verificationProfile,
        StyleSheetProfile styleSheetProfile, Document body) {
        this.verfahrensID = verfahrensID;
        this.verificationProfile = verificationProfile;
        this.styleSheetProfile = styleSheetProfile;
        this.body = body;
    }

    public String getVerfahrensID() {
        return verfahrensID;
    }

    public VerificationProfile getVerificationProfile() {
        return verificationProfile;
    }

    public StyleSheetProfile getStyleSheetProfile() {
        return styleSheetProfile;
    }

    /** The notification XML with ${name} placeholders; each call of the store gives a new one. */
    public Document getBody() {
        return body;
    }

    /** The certificate of the authority that signs notifications made from the template. */
    public static class VerificationProfile {
        private final X509Certificate certificate;

        public VerificationProfile(X509Certificate certificate) {
            this.certificate = certificate;
        }

        public X509Certificate getCertificate() {
            return certificate;
        }
    }

    /** The id of the stylesheet that renders notifications made from the template. */
    public static class StyleSheetProfile {
        private final String id;

        public StyleSheetProfile(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
