package com.intellij.docker.compose.configuration.beans.parse

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem

object DockerComposeConfigurationParserUtil {
  /**
   * Runs the compose tool on every call; on the UI thread it runs under a modal progress.
   */
  @JvmStatic
  fun uncachedParserForUi(): DockerComposeConfigurationParser =
    ToolBasedDockerComposeConfigurationParser(PureDockerComposeConfigurationParser.getInstance())

  /**
   * Writes unsaved editor changes of the given compose files to disk, so a tool reading the files sees
   * them; files that are not open are left as they are.
   */
  @JvmStatic
  @JvmOverloads
  fun saveDockerComposeFiles(paths: List<String>, modalityState: ModalityState = ModalityState.defaultModalityState()) {
    ApplicationManager.getApplication().invokeAndWait({
      val documentManager = FileDocumentManager.getInstance()
      for (path in paths) {
        val file = LocalFileSystem.getInstance().findFileByPath(path) ?: continue
        val document = documentManager.getCachedDocument(file) ?: continue
        if (documentManager.isDocumentUnsaved(document)) documentManager.saveDocument(document)
      }
    }, modalityState)
  }

  /**
   * The part of a compose file version before the first dot, e.g. "2" for "2.4".
   */
  @JvmStatic
  fun getMajorVersion(version: String): String = version.substringBefore('.')
}
