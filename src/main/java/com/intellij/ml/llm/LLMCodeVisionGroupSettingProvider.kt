/*
 * Defines the "llm" code vision settings group, whose name and description are read from LLMBundle
 * on each access; the documentation lens provider joins this group through GROUP_ID.
 */
package com.intellij.ml.llm

import com.intellij.codeInsight.codeVision.settings.CodeVisionGroupSettingProvider

class LLMCodeVisionGroupSettingProvider : CodeVisionGroupSettingProvider {
  companion object {
    const val GROUP_ID = "llm"
  }

  override val groupId: String
    get() = GROUP_ID

  override val groupName: String
    get() = LLMBundle.message("code.vision.docgen.name")

  override val description: String
    get() = LLMBundle.message("code.vision.docgen.description")
}
