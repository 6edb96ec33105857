// Stand-in for PDF-AS 4's PdfAsFactory: signs a PDF with PDFBox as an incremental update that holds
// one signature whose value the plain signer gives. It draws no visible signature block: the
// signature profile is not rendered.
package at.gv.egiz.pdfas.lib.api;

import at.gv.egiz.pdfas.common.exceptions.PdfAsException;
import at.gv.egiz.pdfas.lib.api.sign.IPlainSigner;
import at.gv.egiz.pdfas.lib.api.sign.SignParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Calendar;
import java.util.Properties;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;

public class PdfAsFactory {
    /** Reads the settings from cfg/config.properties in the directory, where present. */
    public static PdfAs createPdfAs(File directory) {
        Properties settings = new Properties();
        File file = new File(directory, "cfg/config.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Configuration configuration = settings::getProperty;
        return new PdfAs() {
            @Override
            public Configuration getConfiguration() {
                return configuration;
            }

            // Gives back nothing in this stub, unlike PDF-AS 4, whose sign returns a SignResult;
            // the signed PDF reaches the caller only through the parameter's output stream.
            @Override
            public void sign(SignParameter parameter) throws PdfAsException {
                IPlainSigner signer = parameter.getPlainSigner();
                try (PDDocument document = PDDocument.load(parameter.getDataSource().getByteData())) {
                    PDSignature signature = new PDSignature();
                    signature.setFilter(COSName.getPDFName(signer.getPDFFilter()));
                    signature.setSubFilter(COSName.getPDFName(signer.getPDFSubFilter()));
                    signature.setSignDate(Calendar.getInstance());
                    document.addSignature(signature, content -> {
                        try {
                            return signer.sign(content.readAllBytes());
                        } catch (PdfAsException e) {
                            throw new IOException(e);
                        }
                    });
                    document.saveIncremental(parameter.getOutput());
                } catch (IOException e) {
                    throw new PdfAsException("Signing the PDF failed: " + e.getMessage(), e);
                }
            }
        };
    }

    public static SignParameter createSignParameter(Configuration configuration, DataSource dataSource,
                                                    OutputStream output) {
        return new SignParameter(configuration, dataSource, output);
    }
}
