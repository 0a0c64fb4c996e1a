/*
 * Exports the OpenAPI model of the module in the current context and shows it in an editor. update
 * enables the action only when a module is available. actionPerformed generates the text under a
 * modal progress inside a read action, writing into a StringWriter. It then wraps the result in an
 * in-memory JSON file and opens that file in an editor.
 */
package com.intellij.swagger.core.synthetic

import com.intellij.json.JsonFileType
import com.intellij.microservices.endpoints.EndpointsProvider
import com.intellij.microservices.oas.serialization.generateOasExports
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.io.FileUtil
import com.intellij.swagger.core.SwaggerBundle.message
import com.intellij.testFramework.LightVirtualFile
import java.io.StringWriter

/**
 * Generates OpenAPI model for the current module using all available [EndpointsProvider] as data sources.
 */
class DumpOasModelAction : AnAction() {

  /**
   * update only reads event data, so it runs on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val module = e.getData(PlatformCoreDataKeys.MODULE) ?: return
    val project = module.project

    // The lambda assigns this captured var; if the task finishes without assigning it, result
    // stays null and no editor is opened.
    var result: String? = null
    // The false argument makes the progress dialog non-cancellable; the call blocks until
    // generation ends.
    ProgressManager.getInstance().runProcessWithProgressSynchronously({
      result = runReadAction {
        val outputWriter = StringWriter()
        generateOasExports(module, EndpointsProvider.getAllProviders(), outputWriter)
        outputWriter.toString()
      }
    }, message("progress.export.openapi.draft"), false, project)

    result?.let {
      // The file name is the sanitized module name plus "-openapi.json", for example module "core"
      // gives "core-openapi.json".
      val syntheticFile = LightVirtualFile(FileUtil.sanitizeFileName(module.name) + "-openapi.json", JsonFileType.INSTANCE, it)
      ProgressManager.checkCanceled()
      val fileEditorManager = FileEditorManager.getInstance(module.project)
      if (!fileEditorManager.isFileOpen(syntheticFile)) {
        // The true argument asks the editor to take focus.
        fileEditorManager.openEditor(OpenFileDescriptor(module.project, syntheticFile), true)
      }
    }
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.getData(PlatformCoreDataKeys.MODULE) != null
  }
}
