/*
 * Groups the named sign-in flows by product family. The two general flows carry no product; every
 * other flow is an AuthFlowWithProduct, and each of the ten Product constants is used by exactly
 * one flow. All fields are typed AuthFlow, so reading product needs a type check. No two flows
 * share a name.
 */
package ai.grazie.auth.product.model.api.products

import ai.grazie.auth.product.model.Product
import ai.grazie.auth.product.model.api.auth.AuthFlow
import ai.grazie.auth.product.model.api.auth.AuthFlowWithProduct

/**
 * Sign-ins shared by several products.
 */
object GeneralProductsAuthFlow {
    val toolbox: AuthFlow = AuthFlow("toolbox")
    val toolboxText: AuthFlow = AuthFlow("toolbox-text")
}

object GrazieProductsAuthFlow {
    val browser: AuthFlow = AuthFlowWithProduct("grazie-browser", Product.Browser)
    val playground: AuthFlow = AuthFlowWithProduct("grazie-playground", Product.Playground)
    val professional: AuthFlow = AuthFlowWithProduct("grazie-professional", Product.Professional)
}

object GrazieDocsProductsAuthFlow {
    val web: AuthFlow = AuthFlowWithProduct("grazie-docs-web", Product.DocsWeb)
    val desktop: AuthFlow = AuthFlowWithProduct("grazie-docs-desktop", Product.DocsDesktop)
}

object InternalProductsAuthFlow {
    val supportMate: AuthFlow = AuthFlowWithProduct("support-mate", Product.SupportMate)
    val labs: AuthFlow = AuthFlowWithProduct("labs", Product.Labs)
}

object ExternalProductsAuthFlow {
    val fleet: AuthFlow = AuthFlowWithProduct("fleet", Product.Fleet)
    val intelliJ: AuthFlow = AuthFlowWithProduct("intellij", Product.IntelliJ)
    val dotNET: AuthFlow = AuthFlowWithProduct("dotnet", Product.DotNET)
}
