package ai.grazie.auth.product.model.api.auth

/**
 * A way of signing in, known by its [name].
 */
open class AuthFlow(val name: String) {
    override fun toString(): String = name
}
