package com.intellij.docker.dockerFile

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.FileViewProvider

/**
 * A parsed Dockerfile; its children are the instructions, one [com.intellij.docker.dockerFile.parser.psi.DockerPsiCommand] each.
 */
class DockerPsiFile(viewProvider: FileViewProvider) : PsiFileBase(viewProvider, DockerLanguage) {
  override fun getFileType(): FileType = DockerFileType.DOCKER_FILE_TYPE

  override fun toString(): String = "Dockerfile"
}
