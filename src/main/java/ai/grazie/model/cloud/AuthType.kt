package ai.grazie.model.cloud

/**
 * Whom a client's token stands for.
 */
enum class AuthType {
    User,
    Service,
    Application
}
