/*
 * Converts one legacy XML REST client request file into a new HTTP request file in the same
 * directory. update shows the action only when exactly one selected file is XML with a
 * RestClientRequest root tag. actionPerformed saves pending edits, turns the XML into request text
 * through Manager.convertFileToPsiRequest, creates a sibling file under a free name inside a write
 * command, and opens it. Serialization failures are shown as an error balloon instead of creating
 * a file. Manager also holds the detection and conversion used by the notification provider and
 * the external-files action.
 */
package com.intellij.httpClient.converters.legacy

import com.intellij.httpClient.RestClientIcons
import com.intellij.httpClient.actions.AddHttpRequestAction
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.RestClientSerializer
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.ide.actions.OpenFileAction
import com.intellij.ide.highlighter.XmlFileType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.PathUtil
import com.intellij.util.xml.NanoXmlUtil
import com.intellij.util.xml.XmlFileHeader
import java.io.IOException
import java.util.function.Supplier

/**
 * The text and description suppliers return null, so only the icon is set here.
 */
class LegacyRestClientFileToNewAction :
  AnAction(Supplier { null }, Supplier { null }, RestClientIcons.Http_requests_filetype),
  DumbAware {

  override fun update(e: AnActionEvent) {
    val files = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY)
    e.presentation.setEnabledAndVisible(Manager.isSingleRestClientRequest(files))
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    // update runs off the UI thread, and that is where the header read in
    // isSingleRestClientRequest happens.
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(event: AnActionEvent) {
    val project = event.project
    // Only the single VIRTUAL_FILE is read here, while update checked the array form.
    val file = event.getData(CommonDataKeys.VIRTUAL_FILE)

    if (project == null || file == null) {
      return
    }

    try {
      // Saving pushes unsaved editor changes into the file content before the serializer loads it,
      // so the conversion sees what the user is editing.
      saveFile(file)
      val psiRequest = Manager.convertFileToPsiRequest(file)
      // Null means there was no PSI file, no parent directory or no free name; then nothing is
      // opened and no message is shown.
      val psiFile = createFile(project, file, psiRequest) ?: return
      val virtualFile = psiFile.virtualFile
      OpenFileAction.openFile(virtualFile, project)
    }
    catch (e: RestClientSerializer.RestClientSerializationException) {
      AddHttpRequestAction.showErrorBalloon(event, e.message!!)
    }
  }

  // With no loaded document there is nothing unsaved, so the method returns without writing.
  private fun saveFile(file: VirtualFile) {
    val documentManager = FileDocumentManager.getInstance()
    val document = documentManager.getDocument(file) ?: return
    documentManager.saveDocument(document)
  }

  private fun createFile(project: Project, file: VirtualFile, psiRequest: String): PsiFile? {
    val psiManager = PsiManager.getInstance(project)
    val originalPsiFile = psiManager.findFile(file) ?: return null

    val parentPsiDirectory = originalPsiFile.parent ?: return null
    val psiFileName = getNonexistentFileName(file, parentPsiDirectory) ?: return null

    // File creation and text insertion run as one named write command, so a single undo removes
    // both.
    return WriteCommandAction.writeCommandAction(project).withName(RestClientBundle.message("rest.clien.ui.deprecation.convert.action")).compute<PsiFile, Nothing> {
      val psiFile = parentPsiDirectory.createFile(psiFileName)

      val documentManager = PsiDocumentManager.getInstance(project)
      // The new file is empty, so inserting at offset 0 fills it; if no document is found, the
      // file stays empty.
      documentManager.getDocument(psiFile)?.insertString(0, psiRequest)

      return@compute psiFile
    }
  }

  // Tries up to 100 names in order. For "login.xml" it tries "login" with the request extension,
  // then "login-1", and so on up to "login-99". It returns null if every one already exists.
  private fun getNonexistentFileName(file: VirtualFile, directory: PsiDirectory): String? {
    return generateSequence(0) { it + 1 }
      .take(100)
      .map { getName(file, it) }
      .firstOrNull { directory.findFile(it) == null }
  }

  private fun getName(file: VirtualFile, attempt: Int): String {
    val suffix = if (attempt == 0) "" else "-$attempt"
    val nameWithoutExtension = file.nameWithoutExtension + suffix
    return PathUtil.makeFileName(nameWithoutExtension, HttpRequestFileType.INSTANCE.defaultExtension)
  }

  object Manager {
    /**
     * Null, empty or multi-file selections give false. The file type check comes before the header
     * read, so only XML files are opened.
     */
    fun isSingleRestClientRequest(files: Array<out VirtualFile>?): Boolean {
      if (files == null || files.size != 1) return false

      val file = files[0]

      if (!FileTypeRegistry.getInstance().isFileOfType(file, XmlFileType.INSTANCE)) {
        return false
      }

      // Only the root tag is compared. An IOException while reading the header counts as "not
      // legacy"; other exceptions are not caught.
      return try {
        val header: XmlFileHeader = NanoXmlUtil.parseHeaderWithException(file)
        "RestClientRequest" == header.rootTagLocalName
      }
      catch (e: IOException) {
        false
      }
    }

    @Throws(RestClientSerializer.RestClientSerializationException::class)
    fun convertFileToPsiRequest(file: VirtualFile): String {
      val builder = StringBuilder()
      builder.append("# ")
      builder.append(file.presentableUrl)
      builder.append("\n")
      try {
        val request = HttpRequestPsiConverter.toPsiHttpRequest(RestClientSerializer.loadFromFile(file), null, true)
        builder.append(request)
      }
      catch (e: ClassCastException) {
        throw RestClientSerializer.RestClientSerializationException(RestClientBundle.message("rest.client.ui.xml.file.unknown.error"))
      }
      return builder.toString()
    }
  }
}
