package com.intellij.docker.dockerFile.utils

import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromStageDeclaration
import com.intellij.docker.dockerFile.parser.psi.DockerFileRegularOption
import com.intellij.psi.PsiElement

fun findFromCommand(psi: PsiElement) =
  when {
    // Elements inside a FROM option such as a flag are not part of the image reference.
    psi.parent is DockerFileRegularOption -> null
    psi.parent is DockerFileFromCommand -> psi.parent as DockerFileFromCommand
    // Handles elements nested one level deeper, for example inside an image node of the FROM
    // command.
    psi.parent.parent is DockerFileFromCommand -> psi.parent.parent as DockerFileFromCommand
    else -> null
  }

// Each element contributes its own text followed by the text of its next sibling.
fun List<PsiElement>.getText() =
  joinToString(separator = "") {
    // Adjacent elements can both add the same sibling's text; trim removes surrounding whitespace
    // that siblings bring in.
    it.text + (it.nextSibling?.text ?: "")
  }.trim()

/**
 * Stage declarations and options are left out, so only the children that make up the image
 * reference remain.
 */
fun DockerFileFromCommand.findImageNodes() =
  children.filter {
    (it !is DockerFileFromStageDeclaration) and (it !is DockerFileRegularOption)
  }

/**
 * A Dockerfile's name: no extension, starting with "Dockerfile" in any case ("Dockerfile", "dockerfile_dev").
 */
fun isDockerFileName(fileName: String): Boolean =
  fileName.indexOf('.') < 0 && fileName.lowercase(java.util.Locale.ROOT).startsWith("dockerfile")
