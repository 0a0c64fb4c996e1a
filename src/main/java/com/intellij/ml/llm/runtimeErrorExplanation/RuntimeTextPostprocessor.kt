package com.intellij.ml.llm.runtimeErrorExplanation

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

/**
 * Cleans the text taken from a console before it is explained; registered under
 * `com.intellij.ml.llm.runtimeTextPostprocessor`.
 */
interface RuntimeTextPostprocessor {
  fun postprocess(extractedRuntimeText: String): String

  fun isApplicableFor(project: Project, extractedRuntimeText: String, consoleEditor: Editor?): Boolean
}
