// Stand-in for IAIK commons' MOASPProfile: where and with which trust profile MOA-SP verifies.
package at.iaik.commons.moa.profile;

import asit.moa.client.exception.ClientException;
import asit.moa.client.verify.VerifySignatureClient;

public interface MOASPProfile {
    String getConnectionUrl();

    void setConnectionUrl(String connectionUrl);

    String getServiceUri();

    void setServiceUri(String serviceUri);

    String getTrustProfileId();

    void setTrustProfileId(String trustProfileId);

    VerifySignatureClient getMOASPClient() throws ClientException;
}
