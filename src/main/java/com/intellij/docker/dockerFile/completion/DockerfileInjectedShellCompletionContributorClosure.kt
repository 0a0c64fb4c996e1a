/*
 * Tests whether an element is shell PSI injected into a Dockerfile. The element must also be a
 * variable, either by its own type or by sitting in a parameter expansion.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.docker.dockerFile.utils.isInjectedToDockerFile
import com.intellij.docker.dockerFile.utils.isShellElement
import com.intellij.patterns.PatternCondition
import com.intellij.psi.PsiElement
import com.intellij.psi.util.elementType
import com.intellij.util.ProcessingContext

// Accepts shell variable elements injected into a Dockerfile
class DockerfileInjectedShellCompletionContributorClosure internal constructor() : PatternCondition<PsiElement>("isShellInjectedToDockerfile") {
  override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean {
    return with(t) {
      // Element types are matched by their toString text, not by type constants; a missing parent
      // type prints as "null" and fails the parent check.
      elementType.toString().let { type ->
        parent.elementType.toString().let { parentType ->
          isShellElement(this) && isInjectedToDockerFile() && (type == "var" || parentType == "SHELL_PARAMETER_EXPANSION")
        }
      }
    }
  }
}
