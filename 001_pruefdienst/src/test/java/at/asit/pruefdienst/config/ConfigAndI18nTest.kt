/*
 * Loads the shipped configuration and checks values it supplies, shows that a configuration
 * without its general category is refused, and checks the replacement of #{key} placeholders and
 * the building of document type labels in German and English. Each test calls the loaders and
 * generators directly, without a Spring context.
 */
package at.asit.pruefdienst.config

import at.asit.pruefdienst.data.DocType
import at.asit.pruefdienst.data.DocTypeStringGenerator
import at.asit.pruefdienst.i18n.I18n
import at.asit.pruefdienst.testsupport.TestConfig
import at.iaik.commons.jconfig.JConfigDefaultConfigurationException
import java.io.File
import java.util.Locale
import org.assertj.core.api.Assertions.assertThat
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class ConfigAndI18nTest {
    @Test
    fun `the shipped configuration loads and validates`() {
        val mapper = jConfigInit()
        assertThat(mapper.getMOASPConfiguration("trustprofile.id")).isEqualTo("test")
        assertThat(mapper.getVerifyClientImplFromFormatId("mandate"))
            .isEqualTo("at.asit.pruefdienst.verification.verifyclient.xml.MandateVerifyClientImpl")
        assertThat(mapper.officialSignatureAllowedIssuers).hasSize(1)
    }

    @Test
    fun `a configuration without a fatal category is refused`(@TempDir dir: File) {
        // The helper copies the default configuration with the general category renamed, so the
        // loader finds no category of that name and refuses the whole configuration.
        val withoutGeneral = TestConfig.defaultConfigWith(dir, "<category name=\"general\">" to "<category name=\"not-general\">")
        assertThrows<JConfigDefaultConfigurationException> { jConfigInit(withoutGeneral) }
    }

    @Test
    fun `translate replaces keys in both languages and keeps escaped ones`() {
        // A doubled hash escapes a key: the first part is replaced by the translation, while the
        // second keeps its literal #{...} with one hash dropped.
        val text = "#{documentformat.pdf.fullname} / ##{documentformat.pdf.fullname}"
        assertThat(I18n.instance.translate(text, Locale.GERMAN)).isEqualTo("PDF-Dokument / #{documentformat.pdf.fullname}")
        assertThat(I18n.instance.translate(text, Locale.ENGLISH)).isEqualTo("PDF document / #{documentformat.pdf.fullname}")
    }

    @Test
    fun `the document type label carries details and version`() {
        val generator = DocTypeStringGenerator(I18n.instance)
        val docType = DocType(null, "#{documentformat.xml.shortname}", "xml", "ebInterface", "2.1")
        assertThat(generator.toDocTypeString(docType, Locale.ENGLISH)).isEqualTo("XML (ebInterface) v2.1")
        // With only an id set the label is the id itself, and with nothing set it is an empty
        // string.
        assertThat(generator.toDocTypeString(DocType(id = "plain"), Locale.GERMAN)).isEqualTo("plain")
        assertThat(generator.toDocTypeString(DocType(), Locale.GERMAN)).isEmpty()
    }
}
