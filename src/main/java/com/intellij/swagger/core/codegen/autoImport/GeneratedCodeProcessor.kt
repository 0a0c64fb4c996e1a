package com.intellij.swagger.core.codegen.autoImport

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile

/**
 * Takes code a generator wrote into the project (for example as a module of a build tool). Those
 * that say so run at once after a generation; the others are offered in the success notification.
 */
interface GeneratedCodeProcessor {
  @get:NlsContexts.Label
  val presentableName: String

  val shouldInvokeImplicitly: Boolean

  fun canImport(generatedRoot: VirtualFile, project: Project): Boolean

  fun importToProject(generatedRoot: VirtualFile, project: Project)

  companion object {
    val EP_NAME: ExtensionPointName<GeneratedCodeProcessor> = ExtensionPointName.create("com.intellij.swagger.generatedCodeProcessor")
  }
}
