/*
 * Presents the file-based specification model and the project's remote specification model as one
 * project-level SwModel. Each query gathers the same query's results from both sources and joins
 * them into one list. hasSpecifications reports whether either source has any content, and it
 * caches that answer against the YAML/JSON modification tracker.
 */
package com.intellij.swagger.core.model

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.swagger.core.getYamlJsonModificationTracker
import com.intellij.swagger.core.index.isIndexingRightNow
import com.intellij.swagger.core.model.api.SwAuthority
import com.intellij.swagger.core.model.api.SwEndpoint
import com.intellij.swagger.core.model.api.SwModel
import com.intellij.swagger.core.model.api.SwModelBase
import com.intellij.swagger.core.model.api.SwSchema
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.remote.RemoteSpecificationModel
import com.intellij.swagger.core.model.specification.SpecificationBasedModel
import com.intellij.swagger.core.model.specification.SwaggerFileHelper
import com.intellij.swagger.core.SwSpecificationType

/**
 * Project-level service, reached through getInstance.
 */
@Service(Service.Level.PROJECT)
class SwaggerMergedModel(private val myProject: Project) : SwModel {

  companion object {
    fun getInstance(project: Project): SwaggerMergedModel = project.service()
  }

  // Built anew on every access so the remote model service is looked up each time
  private val myModels: Set<SwModel>
    get() = setOf(SpecificationBasedModel, RemoteSpecificationModel.getInstance(myProject))

  /**
   * setOf keeps insertion order, so file-based results come before remote ones, and flatMap keeps
   * entries that both sources return.
   */
  override fun getAvailableUrls(scope: GlobalSearchScope): List<SwUrl> {
    return myModels.flatMap { it.getAvailableUrls(scope) }
  }

  override fun getEndpoints(scope: GlobalSearchScope): List<SwEndpoint> {
    return myModels.flatMap { it.getEndpoints(scope) }
  }

  override fun getSchemes(scope: GlobalSearchScope): List<SwSchema> {
    return myModels.flatMap { it.getSchemes(scope) }
  }

  override fun getAuthorities(scope: GlobalSearchScope): List<SwAuthority> {
    return myModels.flatMap { it.getAuthorities(scope) }
  }

  override fun getBaseModelElements(scope: GlobalSearchScope): List<SwModelBase> {
    return myModels.flatMap { it.getBaseModelElements(scope) }
  }

  fun hasSpecifications(): Boolean {
    // An early false during indexing is never written to the cache, so the real check runs again
    // once indexing ends.
    if (myProject.isIndexingRightNow()) {
      return false
    }

    // The cached value is recomputed only after the YAML/JSON tracker changes. Because of the
    // short-circuit ||, the file scan runs only when the remote model has no elements.
    return CachedValuesManager.getManager(myProject).getCachedValue(myProject) {
      val hasSpecifications = RemoteSpecificationModel
                                .getInstance(myProject)
                                .getBaseModelElements(GlobalSearchScope.allScope(myProject)).isNotEmpty()
                              || SwaggerFileHelper
                                .collectSpecificationFiles(myProject, GlobalSearchScope.allScope(myProject)) {
                                  // Only SwaggerLikeRestAPI files count here, and any() stops at
                                  // the first match.
                                  it.specificationType is SwSpecificationType.SwaggerLikeRestAPI
                                }
                                .any()

      CachedValueProvider.Result(hasSpecifications, getYamlJsonModificationTracker(myProject))
    }
  }
}
