/*
 * Registers the Dockerfile's basic-completion providers, each gated by a PSI pattern, and sets the
 * text inserted at the caret while completion runs. Keywords are offered anywhere matching the
 * Dockerfile pattern, and images only where the image pattern matches. Variables are offered when
 * the caret's parent is a simple or full variable reference. The from-option provider runs inside
 * regular values of ADD or COPY commands. The companion holds the pattern factories and the dummy
 * identifier.
 */
package com.intellij.docker.dockerFile.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionInitializationContext
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.docker.dockerFile.parser.psi.DockerFileAddOrCopyCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileRegularValue
import com.intellij.docker.dockerFile.parser.psi.DockerFileVariableRefFull
import com.intellij.docker.dockerFile.parser.psi.DockerFileVariableRefSimple
import com.intellij.docker.dockerFile.utils.isDockerFilePsiElementPattern
import com.intellij.docker.dockerFile.utils.isDockerImagePsiElementPattern
import com.intellij.patterns.PlatformPatterns

class DockerfileCompletionContributor : CompletionContributor() {
  init {
    val isDocker = isDockerFilePsiElementPattern()
    extend(
        CompletionType.BASIC,
        isDocker,
        DockerKeywordCompletionProvider(),
    )
    extend(
        CompletionType.BASIC,
        isDockerImagePsiElementPattern(),
        DockerImageCompletionProvider(),
    )
    // andOr requires the Dockerfile pattern and at least one of the two variable-reference parent
    // patterns.
    extend(
        CompletionType.BASIC,
        isDocker.andOr(
            variableRefSimpleIsParent(),
            variableRefFullIsParent()
        ),
        DockerVarCompletionProvider(),
    )
    // Both conditions must hold: the parent is a regular value, and the ancestor three levels up
    // is an ADD or COPY command.
    extend(
        CompletionType.BASIC,
        isDocker.and(regularValueIsParent().and(thisIsAddOrCopyCommandChild())),
        DockerFromOptionCompletionProvider(),
    )
  }

  override fun beforeCompletion(context: CompletionInitializationContext) {
    // The dummy identifier is replaced before delegating, so every completion type here parses the
    // same inserted text.
    context.dummyIdentifier = dummyIdentifier
    super.beforeCompletion(context)
  }

  companion object {
    /**
     * Each factory is a lambda, so every invocation builds a new pattern object.
     */
    private val variableRefSimpleIsParent = { PlatformPatterns.psiElement().withParent(DockerFileVariableRefSimple::class.java) }
    private val variableRefFullIsParent = { PlatformPatterns.psiElement().withParent(DockerFileVariableRefFull::class.java) }
    private val regularValueIsParent = { PlatformPatterns.psiElement().withParent(DockerFileRegularValue::class.java) }
    /**
     * The level-3 super-parent is the element's great-grandparent in the PSI tree.
     */
    private val thisIsAddOrCopyCommandChild = { PlatformPatterns.psiElement().withSuperParent(3, DockerFileAddOrCopyCommand::class.java) }
    const val dummyIdentifier = "MAINTAINER "
  }
}
