// Stand-in for IAIK commons' CMSUtil: MIME and S/MIME recognition over JavaMail, CMS signer data over
// BouncyCastle.
package at.iaik.commons.util;

import at.iaik.commons.ldap.LDAPClientFactory;
import at.iaik.commons.ldap.LDAPException;

import iaik.cms.SignedData;
import iaik.cms.SignerInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.SignerInformation;

public class CMSUtil {
    static MimeMessage toMimeMessage(byte[] data) throws MessagingException {
        return new MimeMessage(Session.getDefaultInstance(new Properties()), new ByteArrayInputStream(data));
    }

    /** True if the bytes start with MIME headers that name a content type. */
    public static boolean isMime(byte[] data) throws MessagingException {
        return toMimeMessage(data).getHeader("Content-Type") != null;
    }

    /** True for a multipart/signed message or an application/pkcs7-mime one with signed data. */
    public static boolean isSignedSMime(byte[] data) throws MessagingException, IOException, CMSUtilException {
        ContentType type = new ContentType(toMimeMessage(data).getContentType());
        if (type.match("multipart/signed")) {
            return true;
        }
        return (type.match("application/pkcs7-mime") || type.match("application/x-pkcs7-mime"))
            && "signed-data".equalsIgnoreCase(type.getParameter("smime-type"));
    }

    /** The signer's signingTime attribute, signed or else unsigned; null if it has none. */
    public static Date getSigningTime(SignerInfo signerInfo) {
        SignerInformation signer = signerInfo.getSignerInformation();
        for (AttributeTable attributes : Arrays.asList(signer.getSignedAttributes(), signer.getUnsignedAttributes())) {
            Attribute signingTime = attributes == null ? null : attributes.get(CMSAttributes.signingTime);
            if (signingTime != null) {
                return Time.getInstance(signingTime.getAttrValues().getObjectAt(0)).getDate();
            }
        }
        return null;
    }

    /** No LDAP directory is configured here, so no certificate is added. */
    public static void completeMissingCertificatesByLDAP(SignedData signedData, LDAPClientFactory ldap)
        throws LDAPException {
    }
}
