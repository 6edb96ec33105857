/*
 * Runs DSS validation on a signed PDF held in memory and turns each signature's PDF revision
 * findings into a PdfModificationResult, collected in PdfModificationResults. The constructor sets
 * the schema factory builder on the shared XmlDefinerUtils instance and creates one validator
 * factory that every call reuses. Each verify call builds a fresh validator and certificate
 * verifier, validates, then maps only the diagnostic data: verify, buildAndConfigureVerifier,
 * transformVerificationReport, mapSignatureResult, mapToInteger.
 */
package at.asit.pruefdienst.verification.dss;

import at.asit.pruefdienst.verification.dss.data.PdfModificationResult;
import at.asit.pruefdienst.verification.dss.data.PdfModificationResults;
import at.asit.pruefdienst.verification.dss.factory.XercesSchemaFactoryBuilder;
import at.asit.pruefdienst.verification.dss.truststore.EmptyDssTrustStore;

import eu.europa.esig.dss.alert.SilentOnStatusAlert;
import eu.europa.esig.dss.diagnostic.DiagnosticData;
import eu.europa.esig.dss.diagnostic.SignatureWrapper;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.pades.validation.PDFDocumentValidatorFactory;
import eu.europa.esig.dss.service.crl.OnlineCRLSource;
import eu.europa.esig.dss.service.http.commons.CommonsDataLoader;
import eu.europa.esig.dss.service.http.commons.OCSPDataLoader;
import eu.europa.esig.dss.service.ocsp.OnlineOCSPSource;
import eu.europa.esig.dss.spi.validation.CertificateVerifier;
import eu.europa.esig.dss.spi.validation.CommonCertificateVerifier;
import eu.europa.esig.dss.spi.x509.aia.DefaultAIASource;
import eu.europa.esig.dss.validation.SignedDocumentValidator;
import eu.europa.esig.dss.validation.reports.Reports;
import eu.europa.esig.dss.xml.common.XmlDefinerUtils;

import java.math.BigInteger;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
public class DssBasedVerificationService {

    /**
     * Created once in the constructor and shared by all verify calls; each call gets its own
     * validator from it.
     */
    final PDFDocumentValidatorFactory factory;

    public DssBasedVerificationService() {
        log.trace("Initializing DSS based PDF modification detection ... ");

        // XmlDefinerUtils is a process-wide singleton, so this builder applies to all DSS schema
        // handling in the JVM, not only to this service.
        XmlDefinerUtils
            .getInstance()
            .setSchemaFactoryBuilder(XercesSchemaFactoryBuilder.getSecureSchemaBuilder());

        factory = new PDFDocumentValidatorFactory();
        log.debug("DSS based PDF modification detection initialized");
    }

    /**
     * The file name is passed only as the in-memory document's name. Results come back in the
     * order the diagnostic data lists the signatures.
     */
    public PdfModificationResults verify(byte[] signedDoc, String fileName){
        SignedDocumentValidator verifier = buildAndConfigureVerifier(new InMemoryDocument(signedDoc, fileName));
        
        log.debug("Verifing PDF by using DSS lib .... ");
        Reports report = verifier.validateDocument();

        log.debug("Receive result from DSS. Analysing report ... ");
        // Only the diagnostic data is read. The other reports produced by validateDocument are
        // discarded.
        return new PdfModificationResults(transformVerificationReport(report.getDiagnosticData()));
    }

    /**
     * Yields one entry per signature. A PDF without signatures gives an empty list, and so an
     * empty PdfModificationResults.
     */
    private List<PdfModificationResult> transformVerificationReport(DiagnosticData diagnosticData){
        return diagnosticData.getSignatures()
        .stream()
        .map(el -> mapSignatureResult(el))
        .collect(Collectors.toList());
    }

    /**
     * Both flags come from the signature's PDF revision. visualChanges uses
     * arePdfModificationsDetected, and anyChanges uses the object-level
     * arePdfObjectModificationsDetected.
     */
    private PdfModificationResult mapSignatureResult(SignatureWrapper report){
        return PdfModificationResult.builder()
            .visualChanges(report.getPDFRevision().arePdfModificationsDetected())
            .anyChanges(report.getPDFRevision().arePdfObjectModificationsDetected())
            .pagesVisuallyChanged(mapToInteger(report.getPDFRevision().getPdfVisualDifferenceConcernedPages()))
            .pagesAnnotationOverlap(mapToInteger(report.getPDFRevision().getPdfAnnotationsOverlapConcernedPages()))
            .pagesChangedAfterSignature(mapToInteger(report.getPDFRevision().getPdfPageDifferenceConcernedPages()))
            .signatureByteRange(mapToInteger(report.getPDFRevision().getSignatureByteRange()))
            .build();
    }

    /**
     * intValue keeps only the low 32 bits, so a value outside the int range would not come through
     * unchanged.
     */
    private List<Integer> mapToInteger(List<BigInteger> input){
        return input.stream().map(el -> el.intValue()).collect(Collectors.toList());
    }

    private SignedDocumentValidator buildAndConfigureVerifier(InMemoryDocument inMemoryDocument){
        SignedDocumentValidator verifier = factory.create(inMemoryDocument);
        verifier.setCertificateVerifier(buildCertificateVerifier());
        // The ETSI validation report is turned off because only diagnostic data is used later.
        verifier.setEnableEtsiValidationReport(false);

        return verifier;
    }

    private CertificateVerifier buildCertificateVerifier() {
        CommonCertificateVerifier certificateVerifier = new CommonCertificateVerifier();
        OnlineCRLSource onlineCrlSource = new OnlineCRLSource();
        
        // This loader is shared by the CRL source and the AIA source. OCSP gets its own
        // OCSPDataLoader.
        CommonsDataLoader dataLoader = new CommonsDataLoader();
        onlineCrlSource.setDataLoader(dataLoader);
        certificateVerifier.setCrlSource(onlineCrlSource);

        OnlineOCSPSource onlineOcspSource = new OnlineOCSPSource();
        OCSPDataLoader ocspDataLoader = new OCSPDataLoader();
        onlineOcspSource.setDataLoader(ocspDataLoader);
        certificateVerifier.setOcspSource(onlineOcspSource);

        DefaultAIASource onlineAiaSource = new DefaultAIASource();
        onlineAiaSource.setDataLoader(dataLoader);
        certificateVerifier.setAIASource(onlineAiaSource);

        // The trusted certificate sources are set to an EmptyDssTrustStore instance.
        certificateVerifier.setTrustedCertSources(new EmptyDssTrustStore());

        // Revocation data is not checked for chains that do not end in a certificate from the
        // trusted sources.
        certificateVerifier.setCheckRevocationForUntrustedChains(false);

        // Each alert gets a SilentOnStatusAlert, so these conditions do not abort validation. They
        // only show up in the reports.
        certificateVerifier.setAlertOnMissingRevocationData(new SilentOnStatusAlert());
        certificateVerifier.setAlertOnExpiredCertificate(new SilentOnStatusAlert());
        certificateVerifier.setAlertOnInvalidSignature(new SilentOnStatusAlert());
        certificateVerifier.setAlertOnInvalidTimestamp(new SilentOnStatusAlert());
        certificateVerifier.setAlertOnMissingRevocationData(new SilentOnStatusAlert());
        certificateVerifier.setAlertOnNoRevocationAfterBestSignatureTime(new SilentOnStatusAlert());
        certificateVerifier.setAlertOnNotYetValidCertificate(new SilentOnStatusAlert());
        certificateVerifier.setAlertOnRevokedCertificate(new SilentOnStatusAlert());
        certificateVerifier.setAlertOnUncoveredPOE(new SilentOnStatusAlert());

        return certificateVerifier;
    }
}
