package ai.grazie.auth.product.model

/**
 * The products that sign in to the service.
 */
enum class Product {
    Browser,
    Playground,
    Professional,
    DocsWeb,
    DocsDesktop,
    SupportMate,
    Labs,
    Fleet,
    IntelliJ,
    DotNET
}
