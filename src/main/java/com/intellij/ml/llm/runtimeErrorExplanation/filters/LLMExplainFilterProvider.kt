/*
 * Supplies the console filters for error explanation, gated by a registry flag and assistant
 * availability.
 */
package com.intellij.ml.llm.runtimeErrorExplanation.filters

import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.ml.llm.core.chat.ui.AIAssistantUIUtil
import com.intellij.ml.llm.core.isMockResponseEnabled
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry

open class LLMExplainFilterProvider : ConsoleFilterProvider {

  val extensionPointName: ExtensionPointName<ErrorExplainFilterFactory> =
    ExtensionPointName.create("com.intellij.ml.llm.errorExplainFilterFactory")

  override fun getDefaultFilters(project: Project): Array<Filter> {
    // Filters need the registry key on, plus either an active assistant or mock responses;
    // otherwise none are installed.
    val llmExplainFiltersAreEnabled = Registry.`is`("llm.is.explainFiltersEnabled") && (AIAssistantUIUtil.isAssistantActive(project) || isMockResponseEnabled())
    if (!llmExplainFiltersAreEnabled) {
      return emptyArray()
    }

    val result: MutableList<Filter> = mutableListOf()

    // Each registered factory contributes one fresh filter for this project, in registration
    // order.
    extensionPointName.forEachExtensionSafe { errorExplainFilterProvider ->
      result.add(errorExplainFilterProvider.createErrorExplainFilter(project))
    }
    // An empty array results when no factory is registered.
    return result.toTypedArray()
  }
}
