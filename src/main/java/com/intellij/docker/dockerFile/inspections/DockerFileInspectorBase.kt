package com.intellij.docker.dockerFile.inspections

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor

/**
 * The visitor of a Dockerfile inspection: each instruction kind it cares for comes to its own visit method; problems go to
 * [myHolder].
 */
abstract class DockerFileInspectorBase(protected val myHolder: ProblemsHolder, protected val isOnTheFly: Boolean) : PsiElementVisitor() {
  override fun visitElement(element: PsiElement) {
    if (element is DockerFileRunCommand) visitRunCommand(element)
  }

  open fun visitRunCommand(runCommand: DockerFileRunCommand) {
  }
}
