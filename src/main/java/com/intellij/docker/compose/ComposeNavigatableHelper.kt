package com.intellij.docker.compose

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.io.File

/**
 * Finds the services declared in compose files, for navigation from the Services view to the file; the YAML support provides it.
 */
interface ComposeNavigatableHelper {
  /**
   * The keys of the services the compose file declares.
   */
  fun findAllComposeServices(file: PsiFile): List<PsiElement>

  /**
   * The key of the service in the compose file, or null when the file does not declare it.
   */
  fun findComposeService(project: Project, file: File, serviceName: String): PsiElement?

  companion object {
    private val EP_NAME = ExtensionPointName.create<ComposeNavigatableHelper>("com.intellij.docker.composeNavigatableHelper")

    @JvmStatic
    fun getInstance(): ComposeNavigatableHelper? = EP_NAME.extensionList.firstOrNull()
  }
}
