// Stand-in for IAIK-JCE's AlgorithmID: an algorithm's OID with its JCA name; digests come from the
// registered providers (BouncyCastle through the IAIK provider stand-in).
package iaik.asn1.structures;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class AlgorithmID {
    public static final AlgorithmID sha = new AlgorithmID("1.3.14.3.2.26", "SHA");
    public static final AlgorithmID sha1 = new AlgorithmID("1.3.14.3.2.26", "SHA-1");
    public static final AlgorithmID sha224 = new AlgorithmID("2.16.840.1.101.3.4.2.4", "SHA-224");
    public static final AlgorithmID sha256 = new AlgorithmID("2.16.840.1.101.3.4.2.1", "SHA-256");
    public static final AlgorithmID sha384 = new AlgorithmID("2.16.840.1.101.3.4.2.2", "SHA-384");
    public static final AlgorithmID sha512 = new AlgorithmID("2.16.840.1.101.3.4.2.3", "SHA-512");
    public static final AlgorithmID md2 = new AlgorithmID("1.2.840.113549.2.2", "MD2");
    public static final AlgorithmID md4 = new AlgorithmID("1.2.840.113549.2.4", "MD4");
    public static final AlgorithmID md5 = new AlgorithmID("1.2.840.113549.2.5", "MD5");
    public static final AlgorithmID ripeMd128 = new AlgorithmID("1.3.36.3.2.2", "RIPEMD128");
    public static final AlgorithmID ripeMd160 = new AlgorithmID("1.3.36.3.2.1", "RIPEMD160");

    public static final AlgorithmID dsaWithSHA = new AlgorithmID("1.3.14.3.2.13", "SHAwithDSA");
    public static final AlgorithmID dsa_With_SHA1 = new AlgorithmID("1.2.840.10040.4.3", "SHA1withDSA");
    public static final AlgorithmID dsaWithSHA224 = new AlgorithmID("2.16.840.1.101.3.4.3.1", "SHA224withDSA");
    public static final AlgorithmID dsaWithSHA256 = new AlgorithmID("2.16.840.1.101.3.4.3.2", "SHA256withDSA");
    public static final AlgorithmID ecdsa_plain_With_SHA1 = new AlgorithmID("0.4.0.127.0.7.1.1.4.1.1", "SHA1withPLAIN-ECDSA");
    public static final AlgorithmID ecdsa_plain_With_SHA224 = new AlgorithmID("0.4.0.127.0.7.1.1.4.1.2", "SHA224withPLAIN-ECDSA");
    public static final AlgorithmID ecdsa_plain_With_SHA256 = new AlgorithmID("0.4.0.127.0.7.1.1.4.1.3", "SHA256withPLAIN-ECDSA");
    public static final AlgorithmID ecdsa_plain_With_SHA384 = new AlgorithmID("0.4.0.127.0.7.1.1.4.1.4", "SHA384withPLAIN-ECDSA");
    public static final AlgorithmID ecdsa_plain_With_SHA512 = new AlgorithmID("0.4.0.127.0.7.1.1.4.1.5", "SHA512withPLAIN-ECDSA");
    public static final AlgorithmID ecdsa_plain_With_RIPEMD160 = new AlgorithmID("0.4.0.127.0.7.1.1.4.1.6", "RIPEMD160withPLAIN-ECDSA");
    public static final AlgorithmID ecdsa_With_SHA1 = new AlgorithmID("1.2.840.10045.4.1", "SHA1withECDSA");
    public static final AlgorithmID ecdsa_With_SHA224 = new AlgorithmID("1.2.840.10045.4.3.1", "SHA224withECDSA");
    public static final AlgorithmID ecdsa_With_SHA256 = new AlgorithmID("1.2.840.10045.4.3.2", "SHA256withECDSA");
    public static final AlgorithmID ecdsa_With_SHA384 = new AlgorithmID("1.2.840.10045.4.3.3", "SHA384withECDSA");
    public static final AlgorithmID ecdsa_With_SHA512 = new AlgorithmID("1.2.840.10045.4.3.4", "SHA512withECDSA");
    public static final AlgorithmID md2WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.2", "MD2withRSA");
    public static final AlgorithmID md4WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.3", "MD4withRSA");
    public static final AlgorithmID md5WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.4", "MD5withRSA");
    public static final AlgorithmID sha1WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.5", "SHA1withRSA");
    public static final AlgorithmID sha256WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.11", "SHA256withRSA");
    public static final AlgorithmID sha384WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.12", "SHA384withRSA");
    public static final AlgorithmID sha512WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.13", "SHA512withRSA");
    public static final AlgorithmID sha224WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.14", "SHA224withRSA");
    public static final AlgorithmID sha1WithRSAEncryption_ = new AlgorithmID("1.3.14.3.2.29", "SHA1withRSA");
    public static final AlgorithmID rsaSignatureWithRipemd160 = new AlgorithmID("1.3.36.3.3.1.2", "RIPEMD160withRSA");
    public static final AlgorithmID rsaSignatureWithRipemd128 = new AlgorithmID("1.3.36.3.3.1.3", "RIPEMD128withRSA");
    public static final AlgorithmID sigS_ISO9796_2Withsha1 = new AlgorithmID("1.3.36.3.4.2.2.1", "SHA1withRSA/ISO9796-2");
    public static final AlgorithmID sigS_ISO9796_2Withripemd160 = new AlgorithmID("1.3.36.3.4.2.2.2", "RIPEMD160withRSA/ISO9796-2");
    public static final AlgorithmID sigS_ISO9796_2rndWithsha1 = new AlgorithmID("1.3.36.3.4.3.2.1", "SHA1withRSA/ISO9796-2rnd");
    public static final AlgorithmID sigS_ISO9796_2rndWithripemd160 = new AlgorithmID("1.3.36.3.4.3.2.2", "RIPEMD160withRSA/ISO9796-2rnd");

    private final String oid;
    private final String name;

    public AlgorithmID(String oid, String name) {
        this.oid = oid;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(name);
    }

    public MessageDigest getMessageDigestInstance(String providerName) throws NoSuchAlgorithmException,
        NoSuchProviderException {
        return MessageDigest.getInstance(name, providerName);
    }

    public AlgorithmIdentifier toAlgorithmIdentifier() {
        return new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid), DERNull.INSTANCE);
    }

    /** Equal by OID, as IAIK compares algorithms. */
    @Override
    public boolean equals(Object o) {
        return o instanceof AlgorithmID && ((AlgorithmID) o).oid.equals(oid);
    }

    @Override
    public int hashCode() {
        return oid.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
