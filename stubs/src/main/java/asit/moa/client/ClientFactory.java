// Stand-in for the MOA-SP client factory: the clients verify in-process.
package asit.moa.client;

import asit.moa.client.exception.ClientException;
import asit.moa.client.verify.VerifySignatureClient;

public class ClientFactory {
    public static VerifySignatureClient getVerifySignatureClient() throws ClientException {
        return new VerifySignatureClient();
    }
}
