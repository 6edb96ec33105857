<?xml version="1.0" encoding="UTF-8"?>
<!-- What the authority signs of a criminal-record certificate (schema version 1, template version 1):
     its fields as a page of labelled lines. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:b="http://reference.e-government.gv.at/namespace/notificationdata/20040510#">
  <xsl:output method="xml" encoding="UTF-8"/>
  <xsl:template match="/b:Bescheid">
    <html xmlns="http://www.w3.org/1999/xhtml">
      <body>
        <h1>Strafregisterbescheinigung</h1>
        <p>Verfahren: <xsl:value-of select="b:VerfahrensID"/></p>
        <p>Gesch&#228;ftszahl: <xsl:value-of select="b:Geschaeftszahl"/></p>
        <xsl:for-each select="b:Strafregisterbescheinigung/*">
          <p><xsl:value-of select="local-name()"/>: <xsl:value-of select="."/></p>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>
