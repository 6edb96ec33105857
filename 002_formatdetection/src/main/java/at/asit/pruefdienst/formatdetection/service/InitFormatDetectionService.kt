/*
 * Builds a format detection service by chaining a result factory into a config parser and then
 * into a service factory, which creates the client from the configuration at configUri.
 */
package at.asit.pruefdienst.formatdetection.service

import at.asit.pruefdienst.config.JConfigMapper
import at.asit.pruefdienst.data.DocTypeStringGenerator
import at.asit.pruefdienst.formatdetection.FormatDetectorResultFactory

fun initFormatDetectionService(
    jconfig: JConfigMapper,
    docTypeStringGenerator: DocTypeStringGenerator,
    configUri: String = "./conf/signature-verification/formatdetection-config.xml"
): FormatDetectionService {
    val fdrFactory = FormatDetectorResultFactory(docTypeStringGenerator)

    // The parser gets the same generator instance that the result factory already holds.
    val parser = FormatDetectionConfigParser(jconfig, fdrFactory, docTypeStringGenerator)

    val fdsFactory = FormatDetectionServiceFactory(parser, configUri)
    return fdsFactory.createFormatDetectionClient()
}
