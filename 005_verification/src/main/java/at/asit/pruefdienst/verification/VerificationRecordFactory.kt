/*
 * Builds a new VerificationRecordImpl on each call to create and hands every record the same four
 * collaborators that were passed to this factory's constructor.
 */
package at.asit.pruefdienst.verification

import at.asit.pruefdienst.data.DocTypeStringGenerator
import at.asit.pruefdienst.i18n.I18n

/**
 * This is a factory for the VerificationRecordImpl.
 */
class VerificationRecordFactory(
    private val i18n: I18n,
    private val docTypeStringGenerator: DocTypeStringGenerator,
    private val sigVerResXmlFac: SignatureVerificationResultToXml.Factory,
    private val svrFactory: SignatureVerificationResultFactory
) {
    /**
     * The factory keeps no state besides its collaborators, so calls are independent.
     */
    fun create(): VerificationRecordImpl {
        return VerificationRecordImpl(
            i18n = i18n,
            docTypeStringGenerator = docTypeStringGenerator,
            sigVerResXmlFac = sigVerResXmlFac,
            svrFactory = svrFactory
        )
    }
}
