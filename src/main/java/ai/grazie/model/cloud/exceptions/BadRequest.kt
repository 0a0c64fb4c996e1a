/*
 * Throws HTTPStatusException.BadRequest with status 400; requireOrBadRequest throws it only when
 * the check is false.
 */
package ai.grazie.model.cloud.exceptions

fun badRequest(message: String): Nothing = throw HTTPStatusException.BadRequest(message)

inline fun requireOrBadRequest(value: Boolean, message: () -> String) {
    if (!value) badRequest(message())
}
