/*
 * Reacts to ended HTTP sessions by passing the session's id to the injected deleteDocument
 * function. Data kept under that id can then be dropped when the session is destroyed.
 */
package at.asit.pruefdienst.frontend.session

import jakarta.servlet.http.HttpSession
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.context.ApplicationListener
import org.springframework.security.core.session.SessionDestroyedEvent
import org.springframework.stereotype.Component

@Component
class SessionDestroyListener(
    @Autowired
    private val deleteDocument: (String) -> Unit
) : ApplicationListener<SessionDestroyedEvent> {

    override fun onApplicationEvent(event: SessionDestroyedEvent) {
        val sessionId = (event.source as HttpSession).id
        deleteDocument(sessionId)
    }
}
