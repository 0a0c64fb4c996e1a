/*
 * Keeps a fixed registry of AuthFlow values, looks up the flow for a Product, and serializes flows
 * as their name string, resolving names back against the same registry.
 */
package ai.grazie.auth.product.model.api.products

import ai.grazie.auth.product.model.Product
import ai.grazie.auth.product.model.api.auth.AuthFlow
import ai.grazie.auth.product.model.api.auth.AuthFlowWithProduct
import ai.grazie.utils.StringValueClassSerializer

object ProductsAuthFlow {
    /**
     * Only flows implementing AuthFlowWithProduct are considered; singleOrNull yields null on zero
     * or several matches, so both cases throw IllegalArgumentException.
     */
    operator fun get(product: Product): AuthFlow =
        all.filterIsInstance<AuthFlowWithProduct>().singleOrNull { it.product == product }
            ?: throw IllegalArgumentException("Product ${product.name} auth is not supported")

    /**
     * Both get and Serializer search only this array, so a flow left out cannot be found or
     * decoded.
     */
    val all: Array<AuthFlow> = arrayOf(
        GeneralProductsAuthFlow.toolbox, GeneralProductsAuthFlow.toolboxText, GrazieProductsAuthFlow.browser, GrazieProductsAuthFlow.playground,
        GrazieDocsProductsAuthFlow.web, GrazieDocsProductsAuthFlow.desktop, GrazieProductsAuthFlow.professional,
        InternalProductsAuthFlow.supportMate, InternalProductsAuthFlow.labs,
        ExternalProductsAuthFlow.fleet, ExternalProductsAuthFlow.intelliJ, ExternalProductsAuthFlow.dotNET,
    )

    /**
     * Decoding uses single, so an unknown or duplicated name throws.
     */
    object Serializer : StringValueClassSerializer<AuthFlow>(
        "AuthFlow",
        { value -> all.single { it.name == value } },
        { it.name },
    )
}
