/*
 * Verifies XML signatures in a parsed document by sending each ds:Signature element to the MOA SP
 * service and gathering one result per signature into a verification record. The map-only verify
 * hands the signature node, its signing time and the raw bytes to the connection factory, and
 * joins the distinct signature types into a details string. The verify that takes detached files
 * builds each MOA request itself through verifySignatureByMOADetached. That method collects the
 * references of the document's first signature from SignedInfo, manifests and href attributes
 * inside transforms. It then pairs them with detached files, either by the BGBL content checks or
 * by matching digests.
 */
package at.asit.pruefdienst.verification.verifyclient.xml;

import asit.moa.client.exception.ClientException;
import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;

import at.asit.pruefdienst.exception.VerificationException;
import at.asit.pruefdienst.verification.SignatureVerificationResult;
import at.asit.pruefdienst.verification.VerificationRecord;
import at.asit.pruefdienst.verification.verifyclient.AbstractVerifyClient;
import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.moa.MOAException;
import at.iaik.commons.moa.profile.MOASPProfile;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import iaik.xml.crypto.dom.DOMStructure;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.transform.TransformerException;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.apache.xerces.dom.DeferredDocumentImpl;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of the verification client for the signature format XML.
 */
public class XMLVerifyClientImpl extends AbstractVerifyClient {
  private static final Logger log = Logger
      .getLogger(XMLVerifyClientImpl.class);

  /** The JCA names of the XML Signature digest methods that the references name. */
  private static final Map<String, String> JCA_DIGEST_NAMES = Map.of(
      DigestMethod.SHA1, "SHA-1", DigestMethod.SHA224, "SHA-224", DigestMethod.SHA256, "SHA-256",
      DigestMethod.SHA384, "SHA-384", DigestMethod.SHA512, "SHA-512");

  /**
   * Obtains the ETSI signing time from the signature node.
   *
   * @param doc
   *          -
   * @param signatureNode -
   * @return the signing time; may be {@code null} if no signing time
   *         could be found.
   */
  public Date getSigningTime(final Document doc, final Node signatureNode) {
    return XMLUtil.getETSISigningTimeFromSignaturNode(signatureNode, true, false);
  }

  /**
   * Verifies every ds:Signature element through the connection factory and returns a record with
   * one result per element, in document order. A document without signatures gives an empty record
   * whose file type details are an empty string.
   */
  @Override
  public synchronized VerificationRecord verify(final Object candidate, final Map<String, Object> userData)
      throws VerificationException {
    Document doc = assertCandidateIsDocument(candidate);

    // Matching is by namespace URI and local name, so signatures anywhere in the tree are found
    // whatever prefix they use.
    NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");


    // One profile is created per call and shared by every signature in the loop.
    MOASPProfile moaProfile = this.deps.getMoaSpConnectionFactory().createMOASPProfile();

    VerificationRecord verificationRecord = this.deps.getVRecordFactory().create();
    // Insertion order keeps types in first-seen order and duplicates collapse, so two signatures
    // of the same type give a single entry.
    HashSet<String> signatureTypes = new LinkedHashSet<String>();
    for(int i = 0; i < nl.getLength(); i++) {
      Node signatureNode = nl.item(i);

      Date dateOfSignature = getSigningTime(doc, signatureNode);
      // A byte[] candidate is passed on as is, a deferred Xerces document is serialized, and any
      // other candidate type leaves the bytes null.
      byte[] byteArray = null;

      if(candidate instanceof byte[]){
        byteArray = (byte[]) candidate;
      }else if(candidate instanceof DeferredDocumentImpl){
        byteArray = XMLUtil.toByteArray(doc);
      }
      VerifyResult verifyResult =
          this.deps.getMoaSpConnectionFactory().verifySignature(signatureNode, dateOfSignature, byteArray, moaProfile);
      SignatureVerificationResult signatureVerificationResult = this.deps.getSvrFactory().create(verifyResult);
      // The stored date is the one found in the signature and may be null.
      signatureVerificationResult.setSignatureDate(dateOfSignature);
      verificationRecord.addSignatureVerificationResult(signatureVerificationResult);
      // Null or empty types are left out of the details string.
      if(signatureVerificationResult.getSignatureType()!=null&&
          !signatureVerificationResult.getSignatureType().equalsIgnoreCase("")){
        signatureTypes.add(signatureVerificationResult.getSignatureType());
      }
    }
    // Each type is wrapped as #{type} and joined with ", ": types A then B give "#{A}, #{B}".
    String fileTypeDetails = "";
    for (String s : signatureTypes) {
      if(!"".equals(fileTypeDetails)){
        fileTypeDetails=fileTypeDetails+", ";
      }
      fileTypeDetails = fileTypeDetails + "#{"+s+"}";
    }
    verificationRecord.setFileTypeDetails(fileTypeDetails);
    return verificationRecord;
  }


  private List<Reference> getReferences(final Document doc) throws MarshalException, NoSuchProviderException {
    NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
    if(nl.getLength() == 0) {
      return null;//no signatures
    }
    List<Reference> references = new ArrayList<Reference>();
    Set<String> inlineReferences = new HashSet<String>();
    // Unmarshalling does not validate; the context only supplies the signature node.
    DOMValidateContext valContext = new DOMValidateContext(new KeyValueKeySelector(), nl.item(0));
    // Requests the DOM mechanism from the provider named XSECT; NoSuchProviderException propagates
    // when that provider is not installed.
    XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM", "XSECT");
    XMLSignature signature = factory.unmarshalXMLSignature(valContext);

    try{
    int j=0;
    // This first pass only logs the references.
    for (Iterator i = signature.getSignedInfo().getReferences().iterator(); i.hasNext(); ){
      Reference ref = (Reference) i.next();
      log.debug("ref["+j+"] : " + ref + " "+ref.getURI());
      j++;
    }
    log.debug("objects:"+signature.getObjects());
    log.debug("objects:"+signature.getSignedInfo().getReferences());
    int j1=0;
    for (Iterator i = signature.getSignedInfo().getReferences().iterator(); i.hasNext(); ){
      Reference ref = (Reference) i.next();
      log.debug("test["+j1+"] : " + ref + " ");

      if ((!ref.getURI().startsWith("#"))//skip i.e. #manifest or #signature
          && (!ref.getURI().contains("http://")))//skip i.e. http://etc
      {
        log.debug("adding reference:" + ref.getURI() + " "+ref.getType());
        references.add(ref);
        // Only the transforms of kept references are searched for href values.
        inlineReferences.addAll(recognizeImplicitReferences(ref.getTransforms()));
      }

      log.debug("test["+j1+"] : " + ref.getURI() + " type:"+ref.getType());
      j1++;
    }
    }catch (Exception e)
    {
        // Any failure in this pass, runtime errors included, is rethrown as VerificationException.
        throw new VerificationException(e);
    }

          int j=0;
          // Manifest references are added without the URI filter above, so fragment or http URIs
          // inside a manifest are kept.
          for (Iterator i = signature.getObjects().iterator(); i.hasNext(); ){
            XMLObject o =(XMLObject) i.next();

              log.debug("test1["+j+"] : " + o);
              List list = o.getContent();
              for (Object obj : list)
              {
                XMLStructure structure =(XMLStructure)obj;
                log.debug("tmp:"+structure);
                if (structure instanceof Manifest)
                {
                  Manifest manifest = (Manifest)structure;
                  log.debug("aa:" + manifest.getReferences());
                  references.addAll(manifest.getReferences());
                }
              }
              j++;
            }


            // An href is added only when no collected reference has exactly the same URI string.
            // The added references carry no digest method, so the digest matching later leaves
            // them out.
            for (final String uri:inlineReferences){
              boolean newReference=true;
              for (int index=0;index < references.size(); index++){
                final Reference r = references.get(index);
                if (r.getURI().equals(uri)){
                  newReference=false;
                  log.debug("Ignoring inlineReference:"+uri);
                  break;
                }
              }
              if (newReference){
                log.debug("Adding inlineReference:"+uri);
                Reference inlineRef=deps.getXmlDsigReferenceFactory().createReference(uri);
                references.add(inlineRef);
              }
            }

    return references;
  }



  /**
   * Walks two levels below each transform's DOM node and collects the value of every attribute
   * named "href" on those grandchild nodes. Transforms that are not DOMStructure instances are
   * ignored. The lookup is by qualified name, so a prefixed attribute such as xlink:href is not
   * found.
   */
  private Set<String> recognizeImplicitReferences(
      final List transforms) {
    // A set, so an href repeated across transforms appears once.
    Set<String> inlineReferences=new HashSet<String>();
    for (final Object o:transforms){
      if (!(o instanceof DOMStructure)){
        continue;
      }
      DOMStructure structure=(DOMStructure) o;
      Node n=structure.getNode();
      NodeList l1 = n.getChildNodes();
      for (int i=0;i < l1.getLength(); i++){
        Node l1child=l1.item(i);
        NodeList l2=l1child.getChildNodes();
        for (int j=0;j< l2.getLength(); j++){
          Node l2child=l2.item(j);
          final NamedNodeMap attributes = l2child.getAttributes();
          // non-element nodes (e.g. text) carry no attributes
          if (attributes == null){
            continue;
          }
          Node includeNode=attributes.getNamedItem("href");
          if (includeNode != null){
            inlineReferences.add(includeNode.getNodeValue());
          }
        }
      }
    }
    return inlineReferences;
  }

  /**
   * For each signature, builds an XPath location, falls back to the current time when no signing
   * time is found, and sends a detached-content request. In that fallback the stored signature
   * date stays null, and unlike the other verify no file type details are set.
   */
  @Override
  public VerificationRecord verify(final Object candidate,
      final List<byte[]> detachedFileArray,
      final Map<String, Object> userData)
          throws VerificationException {
    Document doc = assertCandidateIsDocument(candidate);

    NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");

    MOASPProfile moaProfile = this.deps.getMoaSpConnectionFactory()
        .createMOASPProfile();

    VerificationRecord verificationRecord = this.deps
        .getVRecordFactory().create();
    for(int i = 0; i < nl.getLength(); i++) {
      Node signatureNode = nl.item(i);

      // A fresh namespace context per signature collects the prefixes used by the location
      // expression; they are declared on the request so MOA can resolve the XPath.
      NamespaceContextImpl ns = new NamespaceContextImpl();
      String signatureLocation = XMLUtil
          .getXPathFromNode(signatureNode, ns, "Id", true);
      log.debug("Retrieved namespaces from signature location \""
          + signatureLocation + "\" was/were " + ns + ".");

      Date dateOfSignature = getSigningTime(
          doc, signatureNode);
      Date dateForVerification = dateOfSignature;
      if(dateForVerification == null) {
        dateForVerification = new Date();
        log.debug(
            "Unable to find signing time. Assuming current date ("
                + dateForVerification + ")...");
      }
      // The hash-input flag is always true here, so MOA is asked to return the hashed data.
      VerifyResult verifyResult =
          verifySignatureByMOADetached(doc, detachedFileArray,
              signatureLocation, dateForVerification, true, ns,
              moaProfile);

      String moa = "";
      String rootSelect = "self::" + moa + ":VerifyXMLSignatureResponse/";

      Node xmldsigManifestCheckNode=null;
      // The queries in this block only log the manifest check code and the failed reference
      // entries. A TransformerException is printed, and the signature is still recorded.
      try {
        // Building the request throws when it fails with a marshal or provider error; a null
        // result adds no entry to the record for this signature.
        if(verifyResult == null) {
          continue;
        }
        xmldsigManifestCheckNode =
            XPathAPI.selectSingleNode(
                verifyResult.getVerifyXMLSignatureResponse(),
                rootSelect + moa + ":XMLDSIGManifestCheck/"
                    + moa + ":Code/text()");
        if(xmldsigManifestCheckNode != null) {
          log.debug("Found XMLDSIG Manifest Check code: "
              + xmldsigManifestCheckNode.getNodeValue());
        }
        NodeList failedManifestRefs =
            XPathAPI.selectNodeList(
                verifyResult.getVerifyXMLSignatureResponse(),
                rootSelect + moa + ":XMLDSIGManifestCheck/"
                    + moa + ":Info/"
                    + moa + ":FailedReference/text()");
        log.debug("Found " + failedManifestRefs.getLength()
            + " failed manifest references");
        for(int j=0;j<failedManifestRefs.getLength();j++){
          log.debug("failed:"+Integer.parseInt(failedManifestRefs.item(j).getNodeValue()));
        }
      } catch (TransformerException e) {
        e.printStackTrace();
      }
      // A result is recorded for each signature whose verify result was not null.
      final SignatureVerificationResult signatureVerificationResult =
          this.deps.getSvrFactory().create(verifyResult);
      log.debug("signatureVerificationResult:"+signatureVerificationResult);
      signatureVerificationResult.setSignatureDate(dateOfSignature);
      verificationRecord
      .addSignatureVerificationResult(signatureVerificationResult);

    }

    return verificationRecord;
  }


  /**
   * Verifies a signature with detached content via MOA. The signature
   * node is identified by its location given as an xpath expression.
   *
   * @param doc
   *          The document to use.
   * @param detachedFileArray
   *          - The detached files referenced by the signature.
   * @param signatureLocation
   *          The xpath expression to locate the signature
   *          node. Must not be <code>null</code> or empty.
   * @param date
   *          Date to be used for verification.
   * @param returnHashInputData
   *          If set to <code>true</code>, the method requests the
   *          return of the hashed data from MOA.
   * @param ns
   *          namespace context
   * @param moaSPProfile
   *          The MOA target profile to use.
   * @return The verification result.
   */
  public VerifyResult verifySignatureByMOADetached(final Document doc,
      final List<byte[]> detachedFileArray,
      final String signatureLocation,
      final Date date,
      final boolean returnHashInputData,
      final NamespaceContextImpl ns,
      final MOASPProfile moaSPProfile) {
    // A null or empty location fails before any other work.
    if(MiscUtil.isEmpty(signatureLocation)){
      throw new NullPointerException(
          "Signature location must not be null or empty.");
    }
    VerifyResult result = null;

    try {
      // References always come from the document's first signature, whichever signature the
      // location selects, and are null when there is none.
      List<Reference> references=getReferences(doc);

      VerifySignatureClient client = moaSPProfile
          .getMOASPClient();

      //if there are references, add the matching detached files
      if (references != null){
        // Taken when any detached file passes the BGBL check. Each reference whose URI contains
        // "dokument" or ".xml" gets every BGBL file, and each whose URI contains "stylesheet" or
        // ".xsl" gets every XSLT file. A URI such as "dokument.xsl" matches both rules. A file
        // count other than two only logs a warning.
        if (isBGBLFormat(detachedFileArray)){
          log.debug("isBGBLFormat returnd true");
          if (detachedFileArray.size() != 2 ){
            log.warn("BGBL detected, detached files count !=2 : " +detachedFileArray.size());
          }
          for (final Reference ref:references){
            log.debug("ref:"+ref.getURI());

            if (ref.getURI().contains("dokument")
                ||
                ref.getURI().contains(".xml")){
              for (byte[] file:detachedFileArray)
              {
                if (isBGBLFormat(file)){
                  client.addAdditionalReference(ref.getURI(), new ByteArrayInputStream(file));
                }
              }
            }
            if (ref.getURI().contains("stylesheet")
                ||
                ref.getURI().contains(".xsl")){
              for (byte[] file:detachedFileArray)
              {
                if (isStylesheet(file)){
                  client.addAdditionalReference(ref.getURI(), new ByteArrayInputStream(file));
                }
              }
            }
          }
          //in case of inlineReferences, find the matching ones,
          //and dont add the bgbl..
          if (detachedFileArray.size() >2){
            // With more than two files the remaining references are paired by digest. URIs covered
            // by the name rules above are skipped so they are not added twice, and an unmatched
            // URI is still added with empty content.
            Map<String, byte[]> matches = findMatchesBetweenDetachedFilesAndReferences(references,
                detachedFileArray);
            for (final String uri:matches.keySet()){
              if (!(
                  uri.contains("dokument")
                  ||
                  uri.contains(".xml")  ||
                  uri.contains("stylesheet")
                  ||
                  uri.contains(".xsl"))
                  ) {
                //not dokument.xml
                //not stylesheets
                //=> must be inline
                client.addAdditionalReference(uri, new ByteArrayInputStream(matches.get(uri)));
                log.debug("adding:"+uri+" "+matches.get(uri).length);
              }else   {
                log.debug("not adding (should already be added:"+uri);
              }
            }
          }

        }else{
          log.debug("isBGBLFormat returnd false");
          // Without any BGBL file, each reference that has a digest method is added with the file
          // matching its digest, or with empty content when none matches.
          Map<String, byte[]> matches = findMatchesBetweenDetachedFilesAndReferences(references,
              detachedFileArray);
          for (final String uri:matches.keySet()){
            client.addAdditionalReference(uri, new ByteArrayInputStream(matches.get(uri)));
            log.debug("adding:"+uri);
          }
        }
      }else{
        log.debug("No references found");
      }
      // The whole document element is sent, and the location picks the signature inside it.
      client.setContent(doc.getDocumentElement());

      if(MiscUtil.isNotEmpty(signatureLocation)) {
        if(ns != null) {
          // Declares every prefix gathered while building the location.
          Enumeration<String> prefixes = ns.getRegisteredPrefixes();
          while(prefixes.hasMoreElements()) {
            String prefix = prefixes.nextElement();
            String uri = ns.getNamespaceURI(prefix);
            log.debug("Adding namespace "
                + XMLUtil.formatNamespace(prefix, uri) + ".");
            client.addAdditionalNamespace(prefix, uri);
          }
        }
        log.debug("Setting signature location to \""
            + signatureLocation + "\".");
        client.setSignatureLocation(signatureLocation);
      } else {
        client.addAdditionalNamespace("dsig",
            XMLSignature.XMLNS);
        log.warn(
            "No signature location provided. Assuming location \"//dsig:Signature\".");
        client.setSignatureLocation("//dsig:Signature");
      }
      log.debug("Return of hash input data is turned "
          + (returnHashInputData ? "ON" : "OFF") + ".");
      client.setReturnHashInputData(returnHashInputData);
      // A null date leaves the request's verification time unset.
      if(date != null) {
        client.setDate(date);
      }
      if(log.isDebugEnabled()) {
        log.debug("MOASP request = "
            + XMLUtil.toString(client.getRequest()));
      }
      System.gc();
      result = client.sendVerifyRequest();
      if(log.isDebugEnabled()) {
        log.debug("MOASP response = " + XMLUtil
            .toString(result.getVerifyXMLSignatureResponse()));
      }
    } catch (ClientException clientException) {
      // Client errors from any call above become MOAException; marshalling, algorithm and provider
      // errors become VerificationException.
      throw new MOAException(clientException.getMessage(),
          clientException);
    } catch (MarshalException | NoSuchAlgorithmException | NoSuchProviderException e) {
      throw new VerificationException(e);
    }
    return result;
  }



  /**
   * True as soon as one file is BGBL; an empty list gives false.
   */
  private boolean isBGBLFormat(final List<byte[]> detachedFileArray) {
    for (byte[] file:detachedFileArray)
    {
      if (isBGBLFormat(file)){
        return true;
      }
    }
    return false;
  }


  /**
   * A file counts as BGBL when it parses and has an erechtdok element in the given namespace, or
   * its text, decoded with the platform charset, contains the fixed upper-case marker. A parse
   * failure is logged at debug level and gives false, so a non-XML file never counts even if it
   * holds the marker.
   */
  private boolean isBGBLFormat(final byte[] file) {
    try{
      String str =  new String(file);
      Document doc = assertCandidateIsDocument(file);
      NodeList nl = doc.getElementsByTagNameNS("http://www.bka.gv.at", "erechtdok");
      if (nl.getLength() != 0
          || str.
          contains("BUNDESGESETZBLATT")
          ){
        return true;
      }
    }catch (Exception e){
      log.debug(e.getMessage());
    }
    return false;
  }


  /**
   * True only when the file parses and holds at least one element named stylesheet in the XSLT
   * namespace, so an XSLT file rooted at xsl:transform gives false. Parse failures print a stack
   * trace and give false.
   */
  private boolean isStylesheet(final byte[] file) {
    try{
      Document doc = assertCandidateIsDocument(file);
      NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/1999/XSL/Transform", "stylesheet");
      if (nl.getLength() == 0){
        return false;
      }
      return true;
    }catch (Exception e){
      e.printStackTrace();
    }
    return false;
  }


  /**
   * Pairs references with detached files by digest. For each distinct algorithm, every file is
   * hashed once and its hex digest is mapped to the file. Two SHA-256 references and three files
   * therefore cost three digests, not six. A matching reference gets its file and any other gets
   * an empty array. References without a digest method are left out. Files with equal hashes keep
   * the later file, and a repeated URI keeps the later entry.
   */
  private Map<String,byte[]> findMatchesBetweenDetachedFilesAndReferences(
      final List<Reference> references,
      final List<byte[]> detachedFileArray) throws NoSuchAlgorithmException {
    HashMap<String,HashMap <String,byte[]> > digestAlgorithmMap = new HashMap<String,HashMap <String,byte[]> >();
    String digestAlgorithm;
    HashMap<String,byte[]> matches= new HashMap<String, byte[]>();
    //find the matching ones
    for(Reference reference : references){
      log.debug("Reference:"+reference.getURI()+" "+(reference.getDigestMethod()!=null?reference.getDigestMethod().getAlgorithm():null)+
          " "+arrayToString(reference.getDigestValue()) + " " + Base64.encodeBase64String(reference.getDigestValue()));

      log.debug("Reference:"+reference.getURI()+" "+
          reference.getTransforms()+
          " "+(reference.getTransforms()!=null?reference.getTransforms().size():null));
      HashMap<String,byte[]> hashesMap=null;
      digestAlgorithm=null;
      if (reference.getDigestMethod()!= null){
        digestAlgorithm=reference.getDigestMethod().getAlgorithm();
        if (digestAlgorithmMap.containsKey(digestAlgorithm)){
          hashesMap = digestAlgorithmMap.get(digestAlgorithm);
        }else{
          hashesMap = new HashMap<String, byte[]>();
          for(byte[] file : detachedFileArray){
            // Maps the XML Signature algorithm URI to its JCA name, such as the SHA-256 URI to
            // "SHA-256". An unknown URI is passed unchanged to getInstance, which throws
            // NoSuchAlgorithmException unless a provider knows that name.
            MessageDigest md = MessageDigest.getInstance(JCA_DIGEST_NAMES.getOrDefault(digestAlgorithm, digestAlgorithm));
            byte[] hash = md.digest(file);
            String hashStr = arrayToString(hash);
            hashesMap.put(hashStr, file);
            log.debug("hash0:"+hashStr+" "+ Base64.encodeBase64String(hash));
          }
          digestAlgorithmMap.put(digestAlgorithm, hashesMap);
        }
        // Hex strings serve as map keys because arrays compare by identity; a null digest value
        // becomes an empty string.
        String referenceDigest = arrayToString(reference.getDigestValue());
        if (hashesMap.containsKey(referenceDigest)){
          matches.put(reference.getURI(), hashesMap.get(referenceDigest));
        }else{
          matches.put(reference.getURI(), "".getBytes());
        }
      }
    }
    return matches;
  }

  /**
   * Gives lower-case hex, two digits per byte, so bytes 0x0a and 0xff give "0aff". The mask keeps
   * negative bytes at two digits, and null gives an empty string.
   */
  private String arrayToString(byte[] array) {
    if (array == null){
      return "";
    }
    StringBuilder sb = new StringBuilder(2*array.length);
    for (byte b:array){
      sb.append(String.format("%02x", b&0xff));
    }
    return sb.toString();
  }

}
