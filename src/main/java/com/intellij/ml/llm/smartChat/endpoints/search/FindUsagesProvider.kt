/*
 * Extension contract for finding usages in a project from search arguments; implementations
 * register under EP_NAME and suspend until they produce a result.
 */
package com.intellij.ml.llm.smartChat.endpoints.search

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

interface FindUsagesProvider {
  suspend fun findUsages(project: Project, searchArguments: SearchArguments): FindUsagesResult

  companion object {
    val EP_NAME = ExtensionPointName.create<FindUsagesProvider>("com.intellij.ai.findUsagesProvider")
  }
}
