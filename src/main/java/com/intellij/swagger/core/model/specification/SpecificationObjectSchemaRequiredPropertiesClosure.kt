package com.intellij.swagger.core.model.specification

// Property reference SwPathsProvider::REQUIRED, used as a path segment provider
internal object SpecificationObjectSchemaRequiredPropertiesClosure : (SwPathsProvider) -> String {
    /**
     * Lets the REQUIRED key be passed wherever a path segment function is taken.
     */
    override fun invoke(provider: SwPathsProvider): String = provider.REQUIRED
}
