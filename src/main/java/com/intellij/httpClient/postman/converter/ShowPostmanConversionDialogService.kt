/*
 * Finds candidate files in the background, then opens the Postman conversion dialog on the UI
 * thread. show only launches a coroutine on the service's scope and returns at once, so the dialog
 * appears later.
 */
package com.intellij.httpClient.postman.converter

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ide.scratch.ScratchesSearchScope
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.ProjectScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Service(Service.Level.PROJECT)
class ShowPostmanConversionDialogService(private val project: Project, private val coroutineScope: CoroutineScope) {

  fun show(file: VirtualFile? = null) {
    coroutineScope.launch {
      // Index lookups need a read action; each extension is searched across project content plus
      // scratch files.
      val possibleFiles = readAction {
        val scope = ProjectScope.getContentScope(project)
          .uniteWith(ScratchesSearchScope.getScratchesScope(project))

        extensions
          .flatMap { FilenameIndex.getAllFilesByExt(project, it, scope) }
          .map { PostmanFile(it, it.path.toView(project.basePath), project) }
      }

      // The dialog is built and shown on the EDT; file is passed through unchanged and may be
      // null.
      withContext(Dispatchers.EDT) {
        PostmanConvertDialog(project, possibleFiles, file).showAndGet()
      }
    }
  }
}
