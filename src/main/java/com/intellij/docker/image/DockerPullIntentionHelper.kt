package com.intellij.docker.image

import com.intellij.docker.agent.DockerRepoTag
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/**
 * Tells [DockerPullIntention] where an image name stands and which image it names. Each kind of
 * element that can hold an image name is an extension in this EP; the first available one is used.
 */
interface DockerPullIntentionHelper {

  fun isAvailable(project: Project, editor: Editor, element: PsiElement): Boolean

  /**
   * The image to pull; null when the element names none.
   */
  fun getDockerRepoTag(project: Project, editor: Editor, element: PsiElement): DockerRepoTag?

  companion object {
    private val EP_NAME = ExtensionPointName.create<DockerPullIntentionHelper>("com.intellij.docker.pullIntentionHelper")

    fun getEP(): ExtensionPointName<DockerPullIntentionHelper> = EP_NAME
  }
}
