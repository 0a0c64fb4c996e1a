/*
 * Builds reformatted in-memory PSI files from response text and writes binary response bodies to a
 * virtual file in the background. getFormattedFile creates and reformats the file inside a read
 * action on the HTTP client dispatcher, while getFormattedFileSync does the same work on the
 * calling thread. Both formatting functions run the reformat through
 * HttpRequestUpdateManager.runUpdateAwareAction and return the created file.
 * scheduleBinaryContentWriting returns at once and leaves the write to a coroutine in the
 * project's HTTP client scope.
 */
@file:JvmName("HttpRequestResponsePresentationHelper")

package com.intellij.httpClient.http.request.run

import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.httpClientTasks
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun getFormattedFile(project: Project, fileType: FileType, content: String): PsiFile {
  return withContext(Dispatchers.httpClientTasks) {
    readAction {
      // The name only supplies the file type's default extension; the text itself comes from
      // content.
      val fileName = "DUMMY__.${fileType.defaultExtension}"
      val file = PsiFileFactory.getInstance(project).createFileFromText(fileName, fileType, content)
      HttpRequestUpdateManager.runUpdateAwareAction(project) {
        // The range runs from the file's start offset to its end offset, so the whole text is
        // reformatted.
        CodeStyleManager.getInstance(project).reformatText(file, file.startOffset, file.endOffset)
      }
      file
    }
  }
}

fun getFormattedFileSync(project: Project, fileType: FileType, content: String): PsiFile {
  val fileName = "DUMMY__.${fileType.defaultExtension}"
  val file = PsiFileFactory.getInstance(project)
    .createFileFromText(
      fileName,
      fileType,
      content,
      System.currentTimeMillis(),
      true
    )

  // Passing false makes the processor reformat the whole file rather than only changed text.
  val reformatCodeProcessor = ReformatCodeProcessor(file, false)
  HttpRequestUpdateManager.runUpdateAwareAction(project) {
    reformatCodeProcessor.runWithoutProgress()
  }
  return file
}

fun scheduleBinaryContentWriting(
  project: Project,
  file: VirtualFile,
  deferredContent: CommonClientResponseBody.Binary.ContentDescriptor,
  logger: Logger,
) {
  HttpClientCoroutinesService.getInstance(project)
    .scope(Dispatchers.httpClientTasks + ModalityState.defaultModalityState().asContextElement())
    .launch {
      @Suppress("BlockingMethodInNonBlockingContext")
      try {
        // The coroutine suspends here until the deferred body is ready; only IOException is
        // caught, so other failures are not logged here.
        val content = deferredContent.content.await()
        content.writeToFile(file)
      }
      catch (e: IOException) {
        logger.warn("Cannot save history file", e)
      }
    }
}
