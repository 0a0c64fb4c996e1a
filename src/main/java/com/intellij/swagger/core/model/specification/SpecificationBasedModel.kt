/*
 * Aggregates the project's Swagger-like REST API specification files into model-wide schemes,
 * authorities, URLs and endpoints. getBaseModelElements collects those files once across the whole
 * project, caches the list per project and then filters it to the caller's scope. Every other
 * query flattens properties of that filtered list. A scope without a project yields empty lists.
 */
package com.intellij.swagger.core.model.specification

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValuesManager
import com.intellij.swagger.core.SwaggerCacheUtilsCacheOnFileTypeTrackerClosure
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.isLocatedInScope
import com.intellij.swagger.core.model.api.SwAuthority
import com.intellij.swagger.core.model.api.SwEndpoint
import com.intellij.swagger.core.model.api.SwModel
import com.intellij.swagger.core.model.api.SwSchema
import com.intellij.swagger.core.model.api.SwUrl

object SpecificationBasedModel : SwModel {
    /**
     * Elements whose containing file has no virtual file give null.
     */
    fun getSpecificationForPsiElement(psiElement: PsiElement): SwSpecificationFile? {
        val virtualFile = psiElement.containingFile?.virtualFile ?: return null
        return SwaggerFileHelper.getSpecificationFileFor(virtualFile, psiElement.project)
    }

    override fun getSchemes(scope: GlobalSearchScope): List<SwSchema> {
        // distinct collapses schemes repeated across files, so two files both declaring https give
        // one entry; authorities below keep duplicates.
        return getBaseModelElements(scope)
            .flatMap { it.schemes }
            .distinct()
    }

    override fun getAuthorities(scope: GlobalSearchScope): List<SwAuthority> {
        return getBaseModelElements(scope)
            .flatMap { it.authorities }
    }

    override fun getBaseModelElements(scope: GlobalSearchScope): List<SwSpecificationFile> {
        val project = scope.project
            ?: return emptyList()

        return cache(project) {
            // Collecting with allScope instead of the caller's scope keeps one cached list valid
            // for every scope, and the filter below narrows it per call.
            SwaggerFileHelper.collectSpecificationFiles(project, GlobalSearchScope.allScope(project)) {
                it.specificationType is SwSpecificationType.SwaggerLikeRestAPI
            }.toList()
        }.filter {
            it.isLocatedInScope(scope)
        }
    }

    override fun getAvailableUrls(scope: GlobalSearchScope): List<SwUrl> {
        val project = scope.project
            ?: return emptyList()
        // Built from the project-wide cached specification files, narrowed to this caller's scope.
        return getBaseModelElements(scope)
            .flatMap { it.urls }
    }

    override fun getEndpoints(scope: GlobalSearchScope): List<SwEndpoint> {
        return getBaseModelElements(scope)
            .flatMap { it.endpoints }
    }

    /**
     * A null project returns an empty list without invoking the provider. Otherwise the provider
     * runs only when the manager holds no up-to-date value for this project.
     */
    private fun <T> cache(project: Project?, cachedValueProvider: () -> List<T>): List<T> {
        if (project == null) return emptyList()
        return CachedValuesManager.getManager(project).getCachedValue(
            project, SwaggerCacheUtilsCacheOnFileTypeTrackerClosure(cachedValueProvider, project)
        )
    }
}
