/*
 * Builds PSI patterns for Dockerfile elements. An element matches isDockerImagePsiElementPattern
 * if its parent is a FROM command, or if its grandparent is a FROM command and its parent is not a
 * stage declaration.
 */
package com.intellij.docker.dockerFile.utils

import com.intellij.docker.dockerFile.DockerLanguage
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileFromStageDeclaration
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement

fun isDockerFilePsiElementPattern() = psiElement().withLanguage(DockerLanguage)

/**
 * These lambdas build a new pattern on each call instead of sharing one instance.
 */
private val fromIsParent: () -> PsiElementPattern.Capture<PsiElement> = {
  psiElement().withParent(DockerFileFromCommand::class.java)
}

private val stageDeclarationIsParent: () -> PsiElementPattern.Capture<PsiElement> = {
  psiElement().withParent(DockerFileFromStageDeclaration::class.java)
}

private val fromIsSuperParent: () -> PsiElementPattern.Capture<PsiElement> = {
  psiElement().withSuperParent(2, DockerFileFromCommand::class.java)
}

/**
 * andOr means this pattern and at least one of the alternatives.
 */
fun isDockerImagePsiElementPattern() = isDockerFilePsiElementPattern().andOr(
  fromIsParent(),
  fromIsSuperParent().andNot(
    stageDeclarationIsParent()))
