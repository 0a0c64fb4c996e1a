/*
 * Lets the user pick XML files with legacy requests and inserts their converted text at the start
 * of the current editor's document. actionPerformed checks the project, the editor and
 * writability, then opens a file chooser. Its callback, convertChosenFiles, converts each file
 * through Manager.convertFileToPsiRequest. Successful texts and error lines are collected
 * separately. All texts are inserted in one write command, and failures are reported afterwards in
 * a single notification.
 */
package com.intellij.httpClient.converters.legacy

import com.intellij.core.CoreBundle
import com.intellij.httpClient.actions.HttpRequestActionUtils
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.RestClientSerializer
import com.intellij.httpClient.http.request.HttpClientDataKeys
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileTypeDescriptor
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager

class LegacyRestClientRequestFromExternalFilesAction : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    // Only the presence of an editor is checked; the file type is not.
    e.presentation.setEnabledAndVisible(e.getData(CommonDataKeys.EDITOR) != null)
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    if (project.isDefault) {
      return
    }
    val currentEditor = e.getData(CommonDataKeys.EDITOR) ?: return

    // If the document has no PSI file, the writability check is skipped and the chooser still
    // opens.
    PsiDocumentManager.getInstance(project).getPsiFile(currentEditor.document)?.let {
      if (!it.isWritable) {
        HttpRequestActionUtils.notifyAboutFail(e, RestClientBundle.message("legacy.cannot.convert.message.begin") + "\n" + CoreBundle.message("editing.read.only.file.hint"),
                                               HttpClientDataKeys.CONVERT_FROM_HYPERLINK_LABEL)
        return
      }
    }

    // The chooser accepts only files with the ".xml" extension and starts in the guessed project
    // directory.
    val descriptor = FileTypeDescriptor(
      RestClientBundle.message("dialog.title.select.xml.file.with.rest.client.request"),
      ".xml")

    FileChooser.chooseFiles(descriptor, project, null, ProjectUtil.guessProjectDir(project)) { files: List<VirtualFile> ->
      convertChosenFiles(currentEditor, project, e, files)
    }
  }

  /**
   * Marks the assembled error text, built from paths and messages, as displayable for the
   * notification.
   */
  @NlsSafe
  private fun toNlsString(builder: StringBuilder): String =  builder.toString()

  private fun convertChosenFiles(editor: Editor,
                                 project: Project,
                                 e: AnActionEvent,
                                 files: List<VirtualFile>) {
    val errors = StringBuilder()
    val result = StringBuilder()

    // Texts are added in selection order, each with its own "# path" header. For a.xml that
    // converts and b.xml that fails, result holds only a's text and errors holds "<b path> :
    // <message>" plus a newline.
    files.forEach { file ->
      try {
        val request = LegacyRestClientFileToNewAction.Manager.convertFileToPsiRequest(file)
        result.append(request)
      }
      catch (ex: RestClientSerializer.RestClientSerializationException) {
        errors.append(file.presentableUrl).append(" : ").append(ex.message!!).append("\n")
      }
    }

    if (result.isNotEmpty()) {
      // The selection is cleared and the caret moved to 0. The text always goes at the start of
      // the document.
      editor.selectionModel.removeSelection()
      editor.caretModel.moveToOffset(0)
      // All converted files go in as one command, so a single undo removes them together.
      WriteCommandAction.writeCommandAction(project)
        .withName(RestClientBundle.message("rest.clien.ui.deprecation.convert.action"))
        .run<Nothing> { editor.document.insertString(0, result.toString()) }
    }

    if (errors.isNotEmpty()) {
      // A heading line is put before the error lines, and the notification is posted later on the
      // UI thread.
      ApplicationManager.getApplication().invokeLater(Runnable {
        HttpRequestActionUtils.notifyAboutFail(e, toNlsString(errors.insert(0, RestClientBundle.message("legacy.cannot.convert.message.begin") + "\n")), HttpClientDataKeys.CONVERT_FROM_HYPERLINK_LABEL)
      })
    }
  }
}
