package com.intellij.httpClient.executor.graphql.request

import com.intellij.httpClient.executor.util.json.JsonObject
import com.intellij.json.JsonLanguage
import com.intellij.json.psi.JsonFile
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileFactory

/**
 * The top-level object of a JSON text, or null when the text is not one.
 */
internal fun parseJson(text: String?, project: Project): JsonObject? {
  if (text.isNullOrBlank()) return null
  val file = PsiFileFactory.getInstance(project).createFileFromText(JsonLanguage.INSTANCE, text) as? JsonFile ?: return null
  return file.topLevelValue as? JsonObject
}
