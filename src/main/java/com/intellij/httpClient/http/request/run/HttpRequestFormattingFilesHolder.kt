/*
 * Keeps one background formatting job per response file so that other code can look it up or
 * cancel it. formatFile launches the job in the client's coroutine scope, hands the formatted
 * PsiFile to the consumer and then drops the map entry. finishFormatting removes and cancels the
 * job, and getFileFormattingJob reads the map.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class HttpRequestFormattingFilesHolder(private val project: Project) {
  private val scope = HttpClientCoroutinesService.getInstance(project).scope()
  private val filesJobs = ConcurrentHashMap<VirtualFile, Job>()

  @RequiresWriteLock(generateAssertion = false)
  fun formatFile(responseFile: VirtualFile, fileType: FileType, content: String, fileConsumer: suspend (PsiFile) -> Unit) {
    val state = ModalityState.defaultModalityState()
    // The default modality at call time is captured and carried into the coroutine as context.
    filesJobs[responseFile] = scope.launch(state.asContextElement()) {
      val formattedFile = getFormattedFile(project, fileType, content)
      fileConsumer(formattedFile)

      // This line is reached only when formatting and the consumer finish normally. If they throw
      // or the job is cancelled, the entry is not removed here.
      filesJobs.remove(responseFile)
    }
  }

  @RequiresWriteLock(generateAssertion = false)
  fun finishFormatting(file: VirtualFile) {
    // The map entry is removed before cancelling, so getFileFormattingJob no longer returns the
    // cancelled job.
    filesJobs.remove(file)?.cancel()
  }

  @RequiresReadLock(generateAssertion = false)
  fun getFileFormattingJob(file: VirtualFile): Job? {
    // Returns null when no job was launched for the file, or after its entry was removed on
    // completion or by finishFormatting.
    return filesJobs[file]
  }
}
