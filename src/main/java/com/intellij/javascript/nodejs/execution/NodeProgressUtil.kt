/*
 * Runs an action that can throw ExecutionException under a background progress indicator with a
 * title, and returns its value to the caller.
 */
@file:JvmName("NodeProgressUtil")
@file:JvmMultifileClass

package com.intellij.javascript.nodejs.execution

import com.intellij.execution.ExecutionException
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.ThrowableComputable

@Throws(ExecutionException::class, ProcessCanceledException::class)
fun <T> runExecutionUnderProgress(project: Project,
                                  @NlsContexts.ProgressTitle progressTitle: String,
                                  computable: ThrowableComputable<T, ExecutionException>): T {
  // The final true marks this indicator as cancellable.
  val progress: ProgressIndicator = BackgroundableProcessIndicator(project, progressTitle, null, "", true)
  // runProcess runs the computable on the calling thread with this indicator attached. Wrapping it
  // in a Computable lets its ExecutionException pass through unchanged, and the @Throws annotation
  // exposes that exception to Java callers.
  return ProgressManager.getInstance().runProcess(Computable { computable.compute() }, progress)
}
