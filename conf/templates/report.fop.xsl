<?xml version="1.0" encoding="UTF-8"?>
<!-- XSL-FO stylesheet of the verification report, over the protocol XML of VerificationRecord.toXMLString;
     its message-key placeholders are translated before use. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format"
    xmlns:r="http://reference.e-government.gv.at/namespace/signaturevalidationresult/20100617#">
  <xsl:template match="/r:Protocol">
    <fo:root font-family="Helvetica" font-size="10pt" xml:lang="#{report.language}">
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="2cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:declarations>
        <x:xmpmeta xmlns:x="adobe:ns:meta/">
          <rdf:RDF xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#">
            <rdf:Description rdf:about="" xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>#{report.title}</dc:title></rdf:Description>
          </rdf:RDF>
        </x:xmpmeta>
      </fo:declarations>
      <fo:page-sequence master-reference="A4">
        <fo:flow flow-name="xsl-region-body">
          <fo:block font-size="16pt" font-weight="bold" space-after="8pt" role="H1">#{report.title}</fo:block>
          <fo:block font-size="12pt" font-weight="bold" space-before="6pt" space-after="4pt" role="H2">#{report.document}</fo:block>
          <xsl:call-template name="row"><xsl:with-param name="label">#{report.filename}</xsl:with-param><xsl:with-param name="value" select="r:DocumentInfo/r:FileName"/></xsl:call-template>
          <xsl:call-template name="row"><xsl:with-param name="label">#{report.filetype}</xsl:with-param><xsl:with-param name="value" select="r:DocumentInfo/r:FileType"/></xsl:call-template>
          <xsl:call-template name="row"><xsl:with-param name="label">#{report.filesize}</xsl:with-param><xsl:with-param name="value" select="r:DocumentInfo/r:FileSize"/></xsl:call-template>
          <xsl:call-template name="row"><xsl:with-param name="label">#{report.filehash} (<xsl:value-of select="r:DocumentInfo/r:FileHash/@algorithm"/>)</xsl:with-param><xsl:with-param name="value" select="r:DocumentInfo/r:FileHash"/></xsl:call-template>
          <xsl:for-each select="r:DocumentInfo/r:Annotations/r:Annotation | r:Annotations/r:Annotation">
            <fo:block space-before="2pt"><xsl:value-of select="."/></fo:block>
          </xsl:for-each>
          <xsl:for-each select="r:SignatureInfos/r:SignatureInfo">
            <fo:block font-size="12pt" font-weight="bold" space-before="10pt" space-after="4pt" role="H2">#{report.signature} <xsl:value-of select="position()"/></fo:block>
            <xsl:call-template name="row"><xsl:with-param name="label">#{report.signer}</xsl:with-param><xsl:with-param name="value" select="r:Signer/r:Name"/></xsl:call-template>
            <xsl:call-template name="row"><xsl:with-param name="label">#{report.issuer}</xsl:with-param><xsl:with-param name="value" select="r:Issuer/r:Name"/></xsl:call-template>
            <xsl:call-template name="row"><xsl:with-param name="label">#{report.serial}</xsl:with-param><xsl:with-param name="value" select="r:Certificate/r:SerialNumber/r:Dec"/></xsl:call-template>
            <xsl:call-template name="row"><xsl:with-param name="label">#{report.signingtime}</xsl:with-param><xsl:with-param name="value" select="r:Checks/r:SigningTime"/></xsl:call-template>
            <xsl:call-template name="row"><xsl:with-param name="label">#{report.verificationtime}</xsl:with-param><xsl:with-param name="value" select="r:Checks/r:VerificationTime"/></xsl:call-template>
            <xsl:call-template name="row"><xsl:with-param name="label">#{report.signaturetype}</xsl:with-param><xsl:with-param name="value" select="r:SignatureType"/></xsl:call-template>
            <xsl:call-template name="row"><xsl:with-param name="label">#{report.signaturecheck}</xsl:with-param><xsl:with-param name="value" select="r:Checks/r:SignatureCheck"/></xsl:call-template>
            <xsl:call-template name="row"><xsl:with-param name="label">#{report.certificatecheck}</xsl:with-param><xsl:with-param name="value" select="r:Checks/r:CertificateCheck | r:Checks/r:QualifiedCertificateCheck"/></xsl:call-template>
            <xsl:call-template name="row"><xsl:with-param name="label">#{report.manifestcheck}</xsl:with-param><xsl:with-param name="value" select="r:Checks/r:ManifestCheck"/></xsl:call-template>
            <xsl:call-template name="row"><xsl:with-param name="label">#{report.annotations}</xsl:with-param><xsl:with-param name="value" select="r:SignatureAnnotations/r:SignatureAnnotation | r:Certificate/r:Annotation"/></xsl:call-template>
          </xsl:for-each>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>

  <!-- One labelled line per value; nothing when there is no value. -->
  <xsl:template name="row">
    <xsl:param name="label"/>
    <xsl:param name="value"/>
    <xsl:if test="$value">
      <fo:block space-after="2pt" keep-together.within-page="always">
        <fo:inline font-weight="bold"><xsl:copy-of select="$label"/>: </fo:inline>
        <xsl:for-each select="$value"><xsl:value-of select="."/><xsl:if test="position() != last()">; </xsl:if></xsl:for-each>
      </fo:block>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
