package ai.grazie.auth.product.model.api.auth

import ai.grazie.auth.product.model.Product

/**
 * The sign-in of one [product].
 */
class AuthFlowWithProduct(name: String, val product: Product) : AuthFlow(name)
