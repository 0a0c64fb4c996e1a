/*
 * Decides whether the pull-image intention applies at the caret, and turns the element's unquoted
 * text into the repo tag to pull.
 */
package com.intellij.docker.image

import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.util.unquote
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.util.parents

class DefaultDockerPullIntentionHelper : DockerPullIntentionHelper {
  override fun isAvailable(project: Project, editor: Editor, element: PsiElement): Boolean {
    // Checks the element and at most two of its parents, and takes the nearest injection host;
    // without one, the intention is off.
    val targetElement = element.parents(true)
                          .take(3)
                          .firstOrNull() { it is PsiLanguageInjectionHost }
                        ?: return false
    // The host qualifies only if it carries at least one Docker image reference.
    return targetElement.references.filterIsInstance<DockerImagePsiReference>().isNotEmpty()
  }

  override fun getDockerRepoTag(project: Project, editor: Editor, element: PsiElement): DockerRepoTag =
    DockerRepoTag.fromString(element.text.unquote())
}
