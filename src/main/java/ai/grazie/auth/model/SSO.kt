package ai.grazie.auth.model

/**
 * The single sign-on providers an account can come from.
 */
enum class SSO {
    Google,
    JetBrains
}
