package ai.grazie.model.cloud.exceptions

/**
 * A response with an error status; [status] is the HTTP code and the message the response text.
 */
sealed class HTTPStatusException(val status: Int, message: String?) : Exception(message) {
    /**
     * True for a 5xx status: the service failed, not the request.
     */
    val isServerError: Boolean
        get() = status in 500..599

    class BadRequest(message: String? = null) : HTTPStatusException(400, message)

    /**
     * The token was missing, invalid or not allowed: [Unauthorized] and [Forbidden].
     */
    sealed class AccessProhibited(status: Int, message: String?) : HTTPStatusException(status, message)

    class Unauthorized(message: String? = null) : AccessProhibited(401, message)
    class Forbidden(message: String? = null) : AccessProhibited(403, message)
    class NotFound(message: String? = null) : HTTPStatusException(404, message)
    class Conflict(message: String? = null) : HTTPStatusException(409, message)
    class ContentTooLarge(message: String? = null) : HTTPStatusException(413, message)
    class UnprocessableContent(message: String? = null) : HTTPStatusException(422, message)
    class TooManyRequests(message: String? = null) : HTTPStatusException(429, message)
    class UnavailableForLegalReasons(message: String? = null) : HTTPStatusException(451, message)
    class InternalServerError(message: String? = null) : HTTPStatusException(500, message)
    class Other(status: Int, message: String? = null) : HTTPStatusException(status, message)

    companion object {
        fun of(status: Int, message: String?): HTTPStatusException = when (status) {
            400 -> BadRequest(message)
            401 -> Unauthorized(message)
            403 -> Forbidden(message)
            404 -> NotFound(message)
            409 -> Conflict(message)
            413 -> ContentTooLarge(message)
            422 -> UnprocessableContent(message)
            429 -> TooManyRequests(message)
            451 -> UnavailableForLegalReasons(message)
            500 -> InternalServerError(message)
            else -> Other(status, message)
        }
    }
}
