package at.asit.pruefdienst.verification.verifyclient.srbpdf

import org.apache.pdfbox.io.RandomAccessBuffer
import org.apache.pdfbox.pdfparser.PDFParser
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper

//normalization

private val NORM_SP = " "
private val NORM_CR = "\n"
private val NORM_AP = "'" // apostrophe
private val NORM_QU = "\"" // quotation mark
private val NORM_HY = "-" // hyphen

/**
 * Null characters are removed outright rather than turned into spaces.
 */
private val NULL_BYTES = Regex("\u0000+")
private val TABS_OR_FORMFEEDS = Regex("[\t\u000C]") // tab, formfeed -> NORM_SP
/**
 * A run of non-breaking spaces becomes a single space.
 */
private val NON_BREAKING_SPACES = Regex("\u00a0+")

private val WINDOWS_LINE_BREAKS = Regex("\r\n") // windows line break --> NORM_CR
/**
 * Two or more line breaks, with any whitespace between them, become one pair; for example "a\n
 * \n\nb" becomes "a\r\rb".
 */
private val MULTILINE_BREAKS = Regex("\n[\\s\n]*\n") // multiple line breaks --> unique line break
private val SPACES = Regex(" +") // multiple space(s) --> NORM_SP

/**
 * Only one space on each side needs matching because runs of spaces are collapsed first; for
 * example "a \r b" becomes "a\rb".
 */
private val TRAILING_OR_LEADING_SPACES = Regex(" ?\r ?") // line break + trailing/leading space(s) --> one line break
/**
 * This collapses the pair left by MULTILINE_BREAKS, so "a\n\n\nb" ends up as "a\nb".
 */
private val DOUBLE_CR_WITH_TRAILING_LEADING_SPACE = Regex("""[ ]?\r\r[ ]?""") // multiple line break + trailing/leading space(s) --> one line break

fun pdf2Text(pdf: ByteArray): String {
    val parser = PDFParser(RandomAccessBuffer(pdf))
    parser.parse()
    val text = PDDocument(parser.document).use { PDFTextStripper().getText(it) }
    return normalize(text)
}

private fun normalize(input : String) : String {
    // The literal text "null" is treated like empty input.
    if (input == "null" || input.isEmpty()) {
        return ""
    }

    // The order matters: CRLF and lone CR are first unified to LF, then all breaks become CR for
    // the space rules, and CR is turned back into LF near the end.
    return input
            .replace(NULL_BYTES, "")
            .replace(TABS_OR_FORMFEEDS, NORM_SP)
            .replace(NON_BREAKING_SPACES, NORM_SP)

            .replace(WINDOWS_LINE_BREAKS, "\n")
            .replace('\r', '\n') // remaining CR --> LF

            .replace(MULTILINE_BREAKS, "\r\r")
            .replace('\n', '\r') // LF --> CR

            .replace(SPACES, NORM_SP) // multiple spaces --> one space

            .replace(TRAILING_OR_LEADING_SPACES, "\r") // drop spaces around line breaks

            .replace(DOUBLE_CR_WITH_TRAILING_LEADING_SPACE, "\r")

            .trim(' ', '\r')

            .replace(CR, NORM_CR)

            .replace(APOSTROPHES, NORM_AP)
            .replace(QUOTATIONS, NORM_QU)
            .replace(HYPHENS, NORM_HY)
}

/** backtick, acute accent and single quotation marks --> NORM_AP  */
private val APOSTROPHES = """[`´‘’‚‛]""".toRegex()
/** double quotation marks U+201C to U+201F --> NORM_QU  */
private val QUOTATIONS = """[“”„‟]""".toRegex()
/** soft hyphen, en dash, em dash --> NORM_HY */
private val HYPHENS = """[\u00ad–—]""".toRegex()

/** CR --> NORM_CR */
private val CR = """\r""".toRegex()
