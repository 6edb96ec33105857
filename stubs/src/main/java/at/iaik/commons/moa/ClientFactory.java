// Stand-in for IAIK commons' MOA client factory (signature creation side).
package at.iaik.commons.moa;

import asit.moa.client.sign.CreateSignatureClient;
import asit.moa.client.sign.MetaInfo;
import asit.moa.client.sign.SignReference;
import asit.moa.client.sign.SingleSignatureInfo;

public class ClientFactory {
    public static CreateSignatureClient getSignatureClient() {
        return new CreateSignatureClient();
    }

    public static SignReference getSignReference() {
        return new SignReference();
    }

    public static MetaInfo getMetaInfo(String mimeType, String description) {
        return new MetaInfo(mimeType, description);
    }

    public static SingleSignatureInfo getSingleSignatureInfo() {
        return new SingleSignatureInfo();
    }
}
