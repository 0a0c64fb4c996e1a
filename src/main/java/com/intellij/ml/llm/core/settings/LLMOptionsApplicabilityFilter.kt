package com.intellij.ml.llm.core.settings

import com.intellij.openapi.extensions.ExtensionPointName

/**
 * Lets a product or language support hide the options of features that do not apply to it.
 */
interface LLMOptionsApplicabilityFilter {
  fun isApplicable(featureId: LLMFeatureId): Boolean

  companion object {
    val EP_NAME: ExtensionPointName<LLMOptionsApplicabilityFilter> = ExtensionPointName("com.intellij.ml.llm.optionsApplicabilityFilter")

    /**
     * An option applies unless a registered filter says it does not.
     */
    fun isOptionApplicable(featureId: LLMFeatureId): Boolean = EP_NAME.extensionList.all { it.isApplicable(featureId) }
  }
}
