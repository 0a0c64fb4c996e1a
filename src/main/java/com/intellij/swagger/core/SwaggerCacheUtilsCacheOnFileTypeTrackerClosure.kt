package com.intellij.swagger.core

import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider

/**
 * Caches a list until any YAML or JSON file of the project changes.
 */
class SwaggerCacheUtilsCacheOnFileTypeTrackerClosure<T>(
  private val cachedValueProvider: () -> List<T>,
  private val project: Project,
) : CachedValueProvider<List<T>> {
  override fun compute(): CachedValueProvider.Result<List<T>> =
    CachedValueProvider.Result.create(cachedValueProvider(), project.getYamlJsonModificationTracker())
}
