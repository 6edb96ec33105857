// Stand-in for IAIK commons' CMSUtil: MIME and S/MIME recognition over JavaMail.
package at.iaik.commons.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;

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
}
