package com.intellij.ml.llm.javascript.chat.context

import com.intellij.javascript.nodejs.npm.NpmManager
import com.intellij.openapi.project.Project

/**
 * The name of the project's package manager: the configured package's name, else the reference
 * it is chosen by (the project's lock file decides between npm, yarn and pnpm).
 */
class JSTechnologiesChatContextProviderGetPackageManagerContextPackageManagerClosure(private val project: Project) : () -> String {
  override fun invoke(): String {
    val packageRef = NpmManager.getInstance(project).packageRef
    return packageRef.constantPackage?.name ?: packageRef.identifier
  }
}
