// Stand-in for the criminal-record library's TemplateStoreImpl: templates as files in one directory.
package at.gv.egiz.strafregister.not.store.config;

import asit.not.NotificationException;
import asit.not.config.storage.TemplateStore;
import asit.not.template.Template;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Template &lt;id&gt; is &lt;id&gt;.xml (the notification with ${name} placeholders) and
 * &lt;id&gt;.properties with verfahrens.id, stylesheet.id and certificate (a PEM or DER file in
 * this directory).
 */
public class TemplateStoreImpl implements TemplateStore {
    private final File directory;

    public TemplateStoreImpl(String directory) {
        this.directory = new File(directory);
    }

    @Override
    public Template getTemplate(String id) throws NotificationException {
        try {
            Properties properties = new Properties();
            try (Reader in = Files.newBufferedReader(new File(directory, id + ".properties").toPath(),
                StandardCharsets.UTF_8)) {
                properties.load(in);
            }
            X509Certificate certificate;
            File certificateFile = new File(directory, required(properties, "certificate", id));
            try (InputStream in = Files.newInputStream(certificateFile.toPath())) {
                certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            }
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document body = factory.newDocumentBuilder().parse(new File(directory, id + ".xml"));
            return new Template(required(properties, "verfahrens.id", id),
                new Template.VerificationProfile(certificate),
                new Template.StyleSheetProfile(required(properties, "stylesheet.id", id)), body);
        } catch (IOException | GeneralSecurityException | ParserConfigurationException | SAXException e) {
            throw new NotificationException("Template " + id + " in " + directory + " cannot be read: " + e, e);
        }
    }

    private static String required(Properties properties, String key, String id) throws NotificationException {
        String value = properties.getProperty(key);
        if (value == null) {
            throw new NotificationException("Template " + id + " has no " + key + ".");
        }
        return value.trim();
    }
}
