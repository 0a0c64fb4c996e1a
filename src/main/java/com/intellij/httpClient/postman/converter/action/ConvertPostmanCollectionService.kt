/*
 * Converts a Postman collection file, plus an optional Postman environment file, into an .http
 * file in the same directory, running as a cancellable modal task on the project's coroutine
 * scope. The steps run in a fixed order: a write action that saves the source, a read action that
 * converts the collection and environment, a write action that creates the .http file and writes
 * related output, a separate reformat, and finally opening the result on the EDT. A null from
 * either the conversion or the PSI lookup stops every later step.
 */
package com.intellij.httpClient.postman.converter.action

import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.postman.converter.PostmanCollectionConverter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.withModalProgress
import com.intellij.psi.PsiManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Service(Service.Level.PROJECT)
class ConvertPostmanCollectionService(
  @JvmField
  val project: Project,
  private val coroutineScope: CoroutineScope,
) {
  /**
   * Returns at once, because the work is launched on the injected scope and the caller gets no
   * result or error back.
   */
  fun convert(collectionFile: VirtualFile, postmanEnvFile: VirtualFile?) {
    coroutineScope.launch {
      withModalProgress(project, RestClientBundle.message("http.client.postman.converter.modal.task.name")) {
        // This runs in its own write action before the read action, so the conversion sees
        // whatever the save produced.
        writeAction {
          saveFileBeforeConversion(collectionFile)
        }

        // A null from the collection converter ends the task before any file is created.
        val conversionResult = readAction {
          val conversionResult = PostmanCollectionConverter(project, collectionFile).convertCollection() ?: return@readAction null
          val httpEnvFiles = findHttpEnvFiles(collectionFile)
          val envConversionResult = getEnvironmentConverter().convertEnvironment(project, conversionResult.httpPostmanCollectionEnv,
                                                                            postmanEnvFile, httpEnvFiles)
          ConversionResult(conversionResult, envConversionResult)
        } ?: return@withModalProgress

        val collectionHttpText = conversionResult.collectionResult.httpClientText
        // For example, "api.postman_collection.json" gives "api" and then "api.http". A name
        // without the marker is kept whole, so "api.json" gives "api.json.http".
        val httpFileName =
          collectionFile.name.substringBefore(".postman_collection")
        val collectionFileParent = collectionFile.parent
        val collectionHttpFile = writeAction {
          val collectionHttpVFile = collectionFileParent.createChildData(null, "$httpFileName.http")

          // The cancel check comes after the file is created but before its text is written, so
          // cancelling here can leave an empty .http file.
          ProgressManager.checkCanceled()
          VfsUtil.saveText(collectionHttpVFile, collectionHttpText)

          val psiManager = PsiManager.getInstance(project)
          // With no PSI for the new file, responses and environments are not saved and nothing is
          // reformatted or opened, though the written .http file stays.
          val collectionHttpPsi = psiManager.findFile(collectionHttpVFile) ?: return@writeAction null
          saveHttpResponses(collectionFileParent, psiManager, project, conversionResult)

          // Without an environment result, no env files are saved and no environment is selected,
          // but the .http file is still reformatted and opened.
          val envConversionResult = conversionResult.envConversionResult
          if (envConversionResult != null) {
            val selectFile = saveHttpEnvAndReformat(envConversionResult, collectionFileParent, project)
            // The environment is marked as selected for the new file only when the public env file
            // result is non-null.
            if (selectFile.public != null) {
              HttpClientSelectedEnvironments.getInstance(project).set(collectionHttpPsi.virtualFile, envConversionResult.environmentName)
            }
          }
          return@writeAction collectionHttpPsi
        } ?: return@withModalProgress

        // Reformatting happens in a later write action, after the PSI file has been returned from
        // the one above.
        writeAction {
          ReformatCodeProcessor(project, collectionHttpFile, null, false).run()
        }


        // Opening an editor has to happen on the EDT, so the task switches dispatcher for this
        // step only.
        withContext(Dispatchers.EDT) {
          FileEditorManager.getInstance(project).openFile(collectionHttpFile.virtualFile, true)
        }
      }
    }
  }
}
