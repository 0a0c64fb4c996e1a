package com.intellij.ruby.llm

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectRootManager
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData

/**
 * The project's Ruby SDK: the first module's Ruby SDK, else the project SDK when it is a Ruby one.
 */
internal class RubyChatContextProviderCollectPartsRubySdkClosure(
  private val project: Project,
) : () -> Sdk? {
  override fun invoke(): Sdk? {
    val moduleSdks = ModuleManager.getInstance(project).modules.map { ModuleRootManager.getInstance(it).sdk }
    return (moduleSdks + ProjectRootManager.getInstance(project).projectSdk).firstOrNull { it?.sdkAdditionalData is RubySdkAdditionalData }
  }
}
