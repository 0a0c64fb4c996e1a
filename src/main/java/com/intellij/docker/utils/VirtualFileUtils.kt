/*
 * Small VirtualFile helpers for the Docker UI: they find a file's PSI, get or create a scratch
 * file with given bytes, and show a file in the project view or the editor. selectInProjectView
 * returns its receiver so that calls can be chained.
 */
package com.intellij.docker.utils

import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import java.io.IOException

fun VirtualFile.toPsiFile(project: Project): PsiFile? = PsiManager.getInstance(project).findFile(this)

/**
 * The scratch file at the path, created when missing; its content is written when it is new or overwrite is set.
 */
fun getOrCreateScratchFile(path: String, content: ByteArray, overwrite: Boolean): VirtualFile {
  val service = ScratchFileService.getInstance()
  // Looking up with existing_only first is what lets the check below tell a newly created file
  // from one that was already there.
  val existing = service.findFile(ScratchRootType.getInstance(), path, ScratchFileService.Option.existing_only)
  val file = existing ?: service.findFile(ScratchRootType.getInstance(), path, ScratchFileService.Option.create_if_missing)
             ?: throw IOException("Can't create scratch file $path")
  if (existing == null || overwrite) {
    file.setBinaryContent(content)
  }
  return file
}

fun VirtualFile.selectInProjectView(project: Project, requestFocus: Boolean): VirtualFile {
  ProjectView.getInstance(project).select(null, this, requestFocus)
  return this
}

fun VirtualFile.openInEditor(project: Project, requestFocus: Boolean) {
  FileEditorManager.getInstance(project).openFile(this, requestFocus)
}
