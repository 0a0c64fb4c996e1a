/*
 * Models a whole specification file, recomputing URLs, endpoints and definitions from the PSI on
 * every read with no caching. Endpoints come from URLs, and URLs come from the raw path entries,
 * each joined with every base path when any exist. Local definitions join the subclass-supplied
 * definitions, parameters and responses with extra ones found under the provider's components
 * section.
 */
package com.intellij.swagger.core.model.specification

import com.fasterxml.jackson.annotation.JsonIgnore
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.buildUrlFromSegments
import com.intellij.swagger.core.createPointer
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwDefinition
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwEndpoint
import com.intellij.swagger.core.model.api.SwInfo
import com.intellij.swagger.core.model.api.SwModelBase
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.specification.light.SwLazyResolvedUrl
import com.intellij.swagger.core.model.specification.light.SwLightSpecificationHttpOperation

abstract class SwSpecificationFile(override val psiPointer: SmartPsiElementPointer<out PsiElement>?, override val isRemote: Boolean = false) : SwModelBase, SwElementWithPointer {

    abstract override val specificationType: SwSpecificationType

    @get:JsonIgnore
    abstract val definitions: List<SwDefinition>

    @get:JsonIgnore
    abstract val parameters: List<SwDefinition>

    @get:JsonIgnore
    abstract val responses: List<SwDefinition>

    @get:JsonIgnore
    val info: SwInfo?
        get() = find(SwPathsProvider::INFO)?.let {
            SwElementProvider.getModelElement(it) as? SwInfo
        }

    /**
     * Null if the pointer is absent, its target is gone, is not a file, or is no longer valid.
     */
    override val sourcePsi: PsiFile? get() = psiPointer?.element?.takeIf { it is PsiFile && it.isValid } as PsiFile?

    override val urls: List<SwUrl> get() = prependBasePathsIfAny()

    /**
     * Operations whose source PSI is missing or gives no pointer are dropped. Each kept operation
     * is paired with the full URL string, so an operation under two base paths yields two
     * endpoints.
     */
    override val endpoints: List<SwEndpoint> get() = urls.flatMap { url -> url.supportedOperations.mapNotNull { operation -> operation.sourcePsi?.createPointer()?.let { pointer -> SwLightSpecificationHttpOperation(url.urlString, pointer) } } }

    override val allLocalObjectDefinitions: List<SwDefinition> get() = definitions + parameters + responses + additionalDefinitions()

    // Including `definitions`, `parameters` and `responses`, there also could be additional definitions

    private fun additionalDefinitions(): List<SwDefinition> {
        // Without a paths provider there is no components section to search.
        val provider = pathsProvider ?: return emptyList()
        return provider.MODEL_DEFINITIONS.flatMap { v3ModelName -> findAndExpand(provider.COMPONENTS, v3ModelName).mapNotNull { raw -> SwElementProvider.getModelElement(raw) as? SwDefinition } }
    }

    private fun prependBasePathsIfAny(): List<SwUrl> {
        val computedBasePaths = basePaths
        // With no base paths the raw URLs are used as they are. Otherwise, base paths whose join
        // gives null are skipped.
        return if (computedBasePaths.isEmpty()) {
            rawUrls
        } else {
            rawUrls.flatMap { url ->
                computedBasePaths.mapNotNull { basePath ->
                    buildUrlFromSegments(basePath.urlString, url.urlString)?.run {
                        SwLazyResolvedUrl(this) { url.sourcePsi }
                    }
                }
            }
        }
    }

    open val rawUrls: List<SwUrl> get() = findAndExpand(SwPathsProvider::PATHS).mapNotNull {
        SwElementProvider.getModelElement(it) as? SwSpecificationUrl
    }

}
