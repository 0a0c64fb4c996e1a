/*
 * Supplies the working directory as the NIO path of the PSI file's parent directory, or null when
 * there is none.
 */
package com.intellij.docker

import com.intellij.psi.PsiFile

import java.nio.file.Path

internal class DockerRuntimesManagerGetRuntimesWorkDirClosure2x5x1(private val psiFile: PsiFile) : () -> Path? {
  override fun invoke(): Path? = psiFile.parent?.virtualFile?.toNioPath()
}
