/*
 * Lets a model element find other PSI elements in its specification file by path. A lookup runs
 * only when there is both a traverser, chosen by file type, and a paths provider, chosen by the
 * detected Swagger 2, OpenAPI 3 or AsyncAPI family; otherwise the caller's default is returned.
 * Path segments can be literal strings, or functions that read segment names from the provider so
 * that one call works across specification versions. Every lookup starts at sourcePsi, except
 * findAndGetText, which accepts another root.
 */
package com.intellij.swagger.core.model.api

import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.swagger.core.detectSpecificationType
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.toListOrEmpty
import com.intellij.swagger.core.model.specification.Asyncapi2PathsProvider
import com.intellij.swagger.core.model.specification.Openapi3PathsProvider
import com.intellij.swagger.core.model.specification.SwPathsProvider
import com.intellij.swagger.core.model.specification.SwStringLeafElement
import com.intellij.swagger.core.model.specification.Swagger2PathsProvider
import com.intellij.swagger.core.traverser.SpecificationTraverser
import com.intellij.swagger.core.traverser.SpecificationTraverserFactory

interface SwMetaHolder: SwModelElement {

    val pathsProvider: SwPathsProvider?
        get() {
        val file = sourcePsi?.containingFile ?: return null
        // The provider depends on the detected specification type and is cached per file
        return CachedValuesManager.getManager(file.project).getCachedValue(file, PATHS_PROVIDER_KEY, {
            val specType = file.viewProvider.virtualFile.detectSpecificationType(file.originalFile)
            // Any other specification type gives a null provider, so every traverseSafely call on
            // elements of this file falls back to its default.
            val pathsProvider = when (specType) {
                is SwSpecificationType.Swagger2Family -> Swagger2PathsProvider
                is SwSpecificationType.OpenAPI3Family -> Openapi3PathsProvider
                is SwSpecificationType.AsyncAPIFamily -> Asyncapi2PathsProvider
                else -> null
            }
            // The file is the only dependency, so the cached provider is recomputed whenever that
            // file changes.
            CachedValueProvider.Result(pathsProvider, file)
        }, false)
    }

    fun getTraverser(): SpecificationTraverser? {
        val file = sourcePsi?.containingFile ?: return null
        // Null when the file has no type or when the factory has no traverser for it.
        return SpecificationTraverserFactory.getTraverserFor(file.fileType ?: return null)
    }

    /**
     * The elvis applies to the whole chain, so a null returned by block also becomes defaultValue.
     */
    fun <T> traverseSafely(
        defaultValue: T,
        block: (SpecificationTraverser, SwPathsProvider) -> T,
    ): T = getTraverser()?.let { traverser ->
        pathsProvider?.let { pathsProvider ->
            block(traverser, pathsProvider)
        }
    } ?: defaultValue

    /**
     * Empty when no traverser or provider applies, or when the traverser returns no path.
     */
    fun getPath(): String =
        traverseSafely("") { traverser, _ -> traverser.getFullElementPath(sourcePsi) } ?: ""

    fun find(vararg path: String): PsiElement?  =
        traverseSafely(null) { traverser, _ -> traverser.findByPath(sourcePsi, *path) }

    /**
     * Each lambda is called with this file's provider to produce one segment, and the segments
     * keep their order.
     */
    fun find(vararg path: (SwPathsProvider) -> String): PsiElement? =
        traverseSafely(null) { traverser, pathsProvider ->
            traverser.findByPath(
                sourcePsi,
                *path.map { it.invoke(pathsProvider) }.toTypedArray()
            )
        }

    /**
     * The traverser's result is turned into a list with toListOrEmpty, and the list is empty when
     * no traverser or provider applies.
     */
    fun findAndExpand(vararg path: (SwPathsProvider) -> String): List<PsiElement> =
        traverseSafely(emptyList()) { traverser, pathsProvider ->
            traverser.findByPathAndExpand(
                sourcePsi,
                *path.map { it.invoke(pathsProvider) }.toTypedArray()
            ).toListOrEmpty()
        }

    fun findAndExpand(vararg path: String): List<PsiElement> =
        traverseSafely(emptyList()) { traverser, _ ->
            traverser.findByPathAndExpand(sourcePsi, *path).toListOrEmpty()
        }

    /**
     * Because rootPsi follows the vararg, callers must pass it by name. The result is
     * SwStringLeafElement.EMPTY when traversal is unavailable or yields null.
     */
    fun findAndGetText(
        readValueName: Boolean,
        vararg path: (SwPathsProvider) -> String,
        rootPsi: PsiElement? = sourcePsi
    ): SwLeafElement<String> = traverseSafely(null) { traverser, pathsProvider ->
        traverser.findByPathAndGetContentText(
            rootPsi,
            readValueName,
            *path.map { it.invoke(pathsProvider) }.toTypedArray()
        )
    } ?: SwStringLeafElement.EMPTY

    companion object {
        /**
         * Key under which each file stores its cached provider.
         */
        private val PATHS_PROVIDER_KEY = Key.create<CachedValue<SwPathsProvider>>("pathsProviderKey")
    }

}
