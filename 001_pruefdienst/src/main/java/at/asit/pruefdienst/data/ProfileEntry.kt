package at.asit.pruefdienst.data

/**
 * A single message in a profile report containing a constant text and a variable message.
 */
data class ProfileEntry @JvmOverloads constructor(
    /**
     * The constant part of the message
     */
    val constText: String? = null,
    /**
     * A variable part of a message that may need further processing
     */
    var varText: String? = null
)
