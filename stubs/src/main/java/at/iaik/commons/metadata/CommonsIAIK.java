// Stand-in for IAIK commons' CommonsIAIK: initialisation means the crypto providers are present.
package at.iaik.commons.metadata;

import iaik.security.provider.IAIK;

public class CommonsIAIK {
    public static void init() {
        IAIK.addAsProvider();
    }
}
