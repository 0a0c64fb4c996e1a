/*
 * Creates an HTTP client environment file in the directory of the selected file, or opens the one
 * already there. actionPerformed resolves the directory and the caller's data keys, then calls
 * createHttpClientEnv, which writes a starter JSON only when the file is missing, opens the file
 * and reports the environment name to the listener last.
 */
package com.intellij.httpClient.actions.environment

import com.intellij.httpClient.http.request.HttpClientDataKeys
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentFileNames
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.util.function.Consumer

/**
 * Creates the public environment file beside the current file (or opens it when it is there), with
 * one environment holding the variable the caller proposes.
 */
class HttpRequestNewEnvironmentFileAction : DumbAwareAction() {
  /**
   * Each type names its file; actionPerformed only ever creates PUBLIC.
   */
  enum class EnvironmentType(val fileName: String) {
    PUBLIC(HttpRequestEnvironmentFileNames.PUBLIC_ENV_FILE_NAME),
    PRIVATE(HttpRequestEnvironmentFileNames.PRIVATE_ENV_FILE_NAME),
  }

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /**
   * Only checks that a project and a file exist; actionPerformed returns silently if no PSI
   * directory is found.
   */
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = e.project != null && e.getData(CommonDataKeys.VIRTUAL_FILE) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val file = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
    // A directory is used as it is, a file gives its parent, and a file with no parent ends the
    // action.
    val directory = (if (file.isDirectory) file else file.parent) ?: return
    val psiDirectory = PsiManager.getInstance(project).findDirectory(directory) ?: return
    val listener = e.getData(HttpClientDataKeys.ENV_NAME_CHOSEN_LISTENER)
    // No default environment name is passed, so "dev" is used; the listener function is wrapped in
    // a Consumer to fit createHttpClientEnv.
    createHttpClientEnv(psiDirectory, EnvironmentType.PUBLIC, e.getData(HttpClientDataKeys.ENV_VARIABLE_DEFAULT_NAME), null,
                        e.getData(CommonDataKeys.EDITOR), listener?.let { callback -> Consumer { callback(it) } })
  }

  companion object {
    private const val DEFAULT_ENV_NAME = "dev"
    private const val DEFAULT_VARIABLE_NAME = "name"
    private const val VARIABLE_VALUE = "value"

    /**
     * Creates the environment file of [environmentType] in [psiDirectory] unless it exists, opens
     * it, and tells [envNameChosenListener] the environment's name.
     */
    @JvmStatic
    @RequiresEdt
    fun createHttpClientEnv(
      psiDirectory: PsiDirectory,
      environmentType: EnvironmentType,
      defaultVariableName: String?,
      defaultEnvName: String?,
      editor: Editor?,
      envNameChosenListener: Consumer<String>?,
    ) {
      val directory = psiDirectory.virtualFile
      val envName = defaultEnvName ?: DEFAULT_ENV_NAME
      // An existing file is opened untouched, even if it lacks envName; only a new file is
      // written, inside a write action.
      val envFile = directory.findChild(environmentType.fileName) ?: runWriteAction {
        directory.createChildData(this, environmentType.fileName).also {
          // With no defaults this writes {"dev": {"name": "value"}}, one key a line with two-space
          // indents.
          VfsUtil.saveText(it, "{\n  \"$envName\": {\n    \"${defaultVariableName ?: DEFAULT_VARIABLE_NAME}\": \"$VARIABLE_VALUE\"\n  }\n}\n")
        }
      }
      FileEditorManager.getInstance(psiDirectory.project).openFile(envFile, true)
      // The listener gets envName even when the file already existed.
      envNameChosenListener?.accept(envName)
    }
  }
}
