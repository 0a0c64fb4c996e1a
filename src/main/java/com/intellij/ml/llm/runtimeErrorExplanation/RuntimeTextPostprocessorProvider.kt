/*
 * Selects, from extensions registered under one extension point, the postprocessor that handles
 * text extracted from a runtime console.
 */
package com.intellij.ml.llm.runtimeErrorExplanation

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

object RuntimeTextPostprocessorProvider {
  private val extensionPointName: ExtensionPointName<RuntimeTextPostprocessor> =
    ExtensionPointName.create<RuntimeTextPostprocessor>("com.intellij.ml.llm.runtimeTextPostprocessor")

  fun getRuntimeTextPostprocessor(project: Project, extractedRuntimeText: String, consoleEditor: Editor?): RuntimeTextPostprocessor? {
    // The first applicable extension wins, in registration order; null when none accepts.
    return extensionPointName.extensionList.firstOrNull { it.isApplicableFor(project, extractedRuntimeText, consoleEditor) }
  }
}
