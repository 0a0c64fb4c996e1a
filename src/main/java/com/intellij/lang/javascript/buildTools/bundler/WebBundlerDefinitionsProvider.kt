/*
 * Project service that caches the registered bundler definitions in a map keyed by id. The map is
 * built lazily from the extension point and dropped whenever that extension point changes, so the
 * next lookup rebuilds it. Both lookups read the same cached map.
 */
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ClearableLazyValue

@Service(Service.Level.PROJECT)
class WebBundlerDefinitionsProvider : Disposable {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): WebBundlerDefinitionsProvider = project.service()
  }

  /**
   * associateBy keeps the last definition when two share an id. Passing this service as the parent
   * disposable ends the change subscription when the service is disposed.
   */
  private val definitions = ExtensionPointUtil.dropLazyValueOnChange(
    ClearableLazyValue.create { WebBundlerDefinition.EP_NAME.extensions.associateBy { it.id } },
    WebBundlerDefinition.EP_NAME,
    this)

  override fun dispose() {}

  fun findDefinitionById(bundlerId: String): WebBundlerDefinition? = definitions.value[bundlerId]

  fun getAllDefinitions(): Collection<WebBundlerDefinition> = definitions.value.values
}
