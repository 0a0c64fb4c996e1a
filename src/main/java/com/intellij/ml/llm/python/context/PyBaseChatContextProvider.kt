/*
 * Supplies chat context lines that describe the project's Python setup: a sentence with the SDK
 * version, followed by a list of installed package names. Without a Python SDK it contributes
 * nothing, and in unit test mode it returns a fixed package list instead of querying the package
 * manager.
 */
package com.intellij.ml.llm.python.context

import com.intellij.ml.llm.core.chat.context.ProjectTechnologiesChatContextProvider
import com.intellij.ml.llm.core.chat.session.ChatCreationContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.jetbrains.python.packaging.management.PythonPackageManager
import com.jetbrains.python.sdk.pythonSdk

class PyBaseChatContextProvider : ProjectTechnologiesChatContextProvider {
  override suspend fun collectParts(project: Project, creationContext: ChatCreationContext): List<String> {
    val sdk = project.pythonSdk ?: return emptyList()
    val pythonVersion = sdk.versionString
    val languagePart = "Python $pythonVersion language."

    if (ApplicationManager.getApplication().isUnitTestMode) {
      val dummyPackagesInfo = "Installed packages: ${getDummyPackagesInfoForTests()}"
      return listOf(languagePart, dummyPackagesInfo)
    }

    val packageManager = PythonPackageManager.forSdk(project, sdk)

    // A reload happens only when the cached list is empty, so an environment with no packages
    // triggers a reload on every call.
    if (packageManager.installedPackages.isEmpty()) {
      packageManager.reloadPackages()
    }

    val defaultPackages = packageManager.installedPackages

    return listOf(languagePart, "Installed packages: ${defaultPackages.map { it.name }}.")
  }

  private fun getDummyPackagesInfoForTests(): List<String> = listOf("numpy", "pandas")
}
