/*
 * Finds or creates a shared scratch HTTP file for generated requests and runs the follow-up steps
 * once text is inserted. getFileAndEditor reuses or creates the file, then waits for a selected,
 * writable text editor; a null at either step yields null. After generation,
 * processAfterGenerationRequestCompleted runs the method chooser only when a single URL was given,
 * then the host chooser, then body and content-type insertion. processAllRequests replaces
 * placeholders across all generated requests.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorModificationUtil
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal object DefaultHttpRequestGenerationStrategy : HttpRequestGenerationStrategy {

  private const val FILE_NAME = "generated-requests.http"

  override suspend fun getFileAndEditor(project: Project): Pair<VirtualFile, Editor>? {
    val file = createFile(project) ?: return null
    val currentEditor = prepareEditorForFile(project, file) ?: return null
    return file to currentEditor
  }

  override fun generationRequestMethodSubstitutionStrategy(generationRequest: HttpRequestUrlsGenerationRequest): MethodSubstitutionStrategy {
    // With exactly one URL the method is left out and chosen afterwards; any other count, zero
    // included, uses GenerateAllMethodsStrategy.
    return if (generationRequest.urls.size == 1) {
      GenerateWithoutMethod
    } else {
      GenerateAllMethodsStrategy
    }
  }

  override suspend fun processAfterGenerationRequestCompleted(
    generationRequest: HttpRequestUrlsGenerationRequest,
    requestTargets: Map<HttpRequestTarget, HttpRequestUrlPathInfo>,
    currentEditor: Editor,
  ) {
    // Recomputes the strategy so the chooser runs only when the method was left out; a null result
    // ends processing before the host and body steps.
    if (generationRequestMethodSubstitutionStrategy(generationRequest) is GenerateWithoutMethod) {
      val chooser = HttpMethodChooser(requestTargets.keys, generationRequest.urls.first().methods)
      chooser.chooseMethod(currentEditor) ?: return
    }

    HttpHostChooser(requestTargets.keys)
      .chooseHost(currentEditor, generationRequest.context)

    HttpRequestBodyInsertion(requestTargets.keys, true)
      .insertRequestBodyAndContentType(currentEditor, generationRequest.context)
  }

  override suspend fun processAllRequests(
    requests: List<HttpRequest>,
    currentEditor: Editor,
  ) {
    // With no requests there is nothing to replace, so the replacer is not created.
    if (requests.isNotEmpty()) {
      HttpPlaceholdersReplacer(requests).replace(currentEditor)
    }
  }

  /**
   * Returns the scratch file. If it not exist, it will be created.
   */
  private fun createFile(project: Project): VirtualFile? {
    // Looks up an existing scratch file first so each generation reuses the same file; only when
    // none is found is an empty one created.
    return ScratchRootType.getInstance()
      .findFile(project, FILE_NAME, ScratchFileService.Option.existing_only) ?:
      ScratchRootType.getInstance()
        .createScratchFile(project, FILE_NAME, HttpRequestLanguage, "")
  }

  internal suspend fun prepareEditorForFile(project: Project, file: VirtualFile): Editor? {
    val editor = loadEditor(file, project) as? TextEditor
    // Yields null when the editor is not a text editor or requestWriting refuses modification.
    editor?.editor?.takeIf { EditorModificationUtil.requestWriting(it) } ?: return null
    return editor.editor
  }

  private suspend fun loadEditor(file: VirtualFile, project: Project): FileEditor? {
    return suspendCoroutine { cont ->
      val fileEditorManager = FileEditorManager.getInstance(project)
      // When the file is already open in a selected editor, that editor is returned at once and
      // the file is then brought to front with focus.
      if (fileEditorManager.isFileOpen(file) && fileEditorManager.selectedEditors.any { it.file == file }) {
        cont.resume(fileEditorManager.getSelectedEditor(file))
        fileEditorManager.openEditor(OpenFileDescriptor(project, file), true)
      }
      else {
        // Otherwise the result comes from the selection event, so the listener is subscribed
        // before opening the file and disconnects after resuming, so it resumes only once.
        val connection = project.messageBus.connect()
        connection.subscribe(
          FileEditorManagerListener.FILE_EDITOR_MANAGER,
          object : FileEditorManagerListener {
            override fun selectionChanged(event: FileEditorManagerEvent) {
              if (event.newFile == file) {
                cont.resume(event.newEditor)
                connection.disconnect()
              }
            }
          }
        )
        fileEditorManager.openFile(file, true, true)
      }
    }
  }
}
