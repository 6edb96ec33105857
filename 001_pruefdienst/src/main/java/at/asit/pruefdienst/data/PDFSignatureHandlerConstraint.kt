/*
 * Accepts a PDF signature only when its filter equals the configured name and its subfilter is one
 * of four fixed values.
 */
package at.asit.pruefdienst.data

data class PDFSignatureHandlerConstraint(private val filterNameStr: String) {

    companion object {
        private val DEFAULT_SUBFILTERS_STR = arrayOf(
            "adbe.pkcs7.detached",
            "adbe.pkcs7.sha1",
            "adbe.x509.rsa_sha1",
            "ETSI.CAdES.detached");
    }

    fun isAccepted(filterName: String?, subFilter: String?) : Boolean {

        if (filterName != this.filterNameStr) {
            return false;
        }

        // A null subFilter is never accepted.
        return DEFAULT_SUBFILTERS_STR.contains(subFilter);
    }
}
