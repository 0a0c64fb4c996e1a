/*
 * Holds a project-level service whose mutable map nests string-to-string maps under a Document and
 * then an integer key; callers obtain it through getInstance.
 */
package com.intellij.ml.llm.intentions.internal.editor

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class EmptyIntentionProviderManager {
  val map = mutableMapOf<Document, MutableMap<Int, MutableMap<String, String>>>()

  companion object {
    fun getInstance(project: Project): EmptyIntentionProviderManager = project.service()
  }
}
