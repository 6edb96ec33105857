// Stand-in for IAIK commons' CMSUtil: MIME and S/MIME recognition and reading over JavaMail and
// BouncyCastle.
package at.iaik.commons.util;

import at.iaik.commons.data.CMSSignedData;
import at.iaik.commons.ldap.LDAPClient;
import at.iaik.commons.ldap.LDAPException;

import iaik.cms.SignedData;
import iaik.cms.SignerInfo;
import iaik.smime.SignedContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESigned;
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

    /** The signing time of the signer (1-based) of the signed content, or null. */
    public static Date getSigningTime(SignedContent signedContent, int signerIndex) {
        return getSigningTime(signedContent.getSignerInfos()[signerIndex - 1]);
    }

    /** The signed content of a multipart/signed or a signed application/pkcs7-mime message. */
    public static List<SignedContent> extractSignedContents(MimeMessage message)
        throws MessagingException, CMSException, SMIMEException, IOException {
        List<SignedContent> signedContents = new ArrayList<>();
        if (message.isMimeType("multipart/signed")) {
            signedContents.add(new SignedContent(new SMIMESigned((MimeMultipart) message.getContent())));
        } else if (message.isMimeType("application/pkcs7-mime") || message.isMimeType("application/x-pkcs7-mime")) {
            signedContents.add(new SignedContent(new SMIMESigned(message)));
        }
        return signedContents;
    }

    /** The CMS signature and the bytes it signs. */
    public static CMSSignedData getCMSSignedData(SignedContent signedContent) throws IOException, CMSException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        signedContent.getSMIMESigned().getSignedContent().write(content);
        return new CMSSignedData(signedContent.getSMIMESigned().getEncoded(), content.toByteArray());
    }

    /** There is no directory here, so no certificate is added. */
    public static void completeMissingCertificatesByLDAP(SignedData signedData, LDAPClient ldapClient)
        throws LDAPException {
    }
}
