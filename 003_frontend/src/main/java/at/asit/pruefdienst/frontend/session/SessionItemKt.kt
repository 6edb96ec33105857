/*
 * Typed access to HTTP session attributes keyed by SessionItem names.
 */
@file:JvmName("SessionItemKt")

package at.asit.pruefdienst.frontend.session

import at.asit.pruefdienst.verification.VerificationRecord
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpSession

fun getVRecordFromSession(request: HttpServletRequest): VerificationRecord? {
    // Passing false never creates a session, so a missing session, a missing attribute or a value
    // that is not a VerificationRecord all give null.
    val session: HttpSession? = request.getSession(false)
    return session?.retrieve(SessionItem.VRECORD) as? VerificationRecord
}

fun HttpSession.retrieve(item: SessionItem): Any? =
    getAttribute(item.name)

fun HttpSession.store(item: SessionItem, value: Any?) {
    setAttribute(item.name, value)
}
