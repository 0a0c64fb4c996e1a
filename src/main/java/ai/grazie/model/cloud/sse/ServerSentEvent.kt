package ai.grazie.model.cloud.sse

/**
 * One event of a server-sent events stream: its data lines joined by newlines, and the optional fields.
 */
data class ServerSentEvent(
    val data: String,
    val event: String? = null,
    val id: String? = null,
    val retry: Long? = null,
)
