/*
 * Runs Docker agent tasks that report progress through a DockerAgentProgressCallback and return an
 * OngoingProcess, either in the background or under a modal progress dialog. The application
 * service holds a coroutine scope. performAsyncWithNotification launches a closure in that scope
 * and hands the caller a future. performSync runs a closure under modal progress on the event
 * dispatch thread and rethrows a recorded ServerRuntimeException. doPerform is the shared core
 * those closures can call: it feeds callback steps into the coroutine's raw progress reporter,
 * forwards success and failure to the given handlers, and ties the process's cancellation to the
 * coroutine job.
 */
package com.intellij.docker.registry

import com.intellij.codeWithMe.ClientId
import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.OngoingProcess
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.ModalTaskOwner
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.platform.util.progress.rawProgressReporter
import com.intellij.remoteServer.util.CloudNotifier
import com.intellij.remoteServer.util.ServerRuntimeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlin.math.min

@Service
class DockerAgentProgressTaskExecutor private constructor(private val myScope: CoroutineScope) {
  fun performAsyncWithNotification(project: Project,
                                   title: @NonNls String,
                                   defaultSuccessMessage: @Nls String,
                                   task: suspend (callback: DockerAgentProgressCallback) -> OngoingProcess): CompletableFuture<Unit> {
    val notifier = CloudNotifier("Docker")
    // The future is returned before the launched block runs, and completing it is left to that
    // block.
    val promise = CompletableFuture<Unit>()
    myScope.launch(block = DockerAgentProgressTaskExecutorPerformAsyncWithNotificationClosure(project, title, this, task, notifier,
                                                                                               defaultSuccessMessage, promise))
    return promise
  }

  @Throws(ServerRuntimeException::class)
  fun performSync(title: @NonNls String,
                  task: suspend (callback: DockerAgentProgressCallback) -> OngoingProcess) {
    // The modal closure fills this, if at all, and it is read only after invokeAndWait returns, so
    // the exception surfaces on the calling thread.
    val error = AtomicReference<ServerRuntimeException?>(null)

    // invokeAndWait blocks the caller until the modal progress run on the event dispatch thread
    // has finished.
    ApplicationManager.getApplication().invokeAndWait {
      val owner = ModalTaskOwner.guess()
      runWithModalProgressBlocking(owner, title, action = DockerAgentProgressTaskExecutorPerformSyncClosure1x1(this, task, error))
    }

    error.get()?.let { throw it }
  }

  @OptIn(InternalCoroutinesApi::class)
  internal suspend fun doPerform(onSuccess: (String?) -> Unit, onError: (ServerRuntimeException) -> Unit, task: suspend (callback: DockerAgentProgressCallback) -> OngoingProcess) {
    // This is null when the context carries no raw progress reporter; progress steps are then
    // dropped, but success and failure still reach their handlers.
    val reporter = coroutineContext.rawProgressReporter

    val ongoingProcess = try {
      task(object : DockerAgentProgressCallback {
        override fun step(status: String?, current: Long, total: Long) {
          if (reporter != null) {
            // A total of zero means the size is unknown, so the fraction stays 0.0 and no byte
            // counts are appended. Otherwise current 512 of total 2048 gives 0.25 and text ending
            // in 512 bytes and 2.0 kB, and a current above total is clamped to 1.0.
            val intermediate = total == 0L
            reporter.fraction(if (intermediate) 0.0 else min(current.toDouble() / total, 1.0))
            reporter.text(status + (if (total == 0L) "" else " " + formatFraction(current, total)))
          }
        }

        override fun succeeded(message: String?) {
          onSuccess(message)
        }

        override fun failed(message: String) {
          onError(ServerRuntimeException(message))
        }
      })
    }
    catch (e: ServerRuntimeException) {
      // A ServerRuntimeException thrown while starting the task goes to onError and returns early,
      // so no cancellation hook is registered and nothing is awaited; other exceptions propagate.
      onError(e)
      return
    }

    // cancel the process together with the coroutine
    coroutineContext.job.invokeOnCompletion(onCancelling = true, invokeImmediately = true) {
      // With onCancelling, this fires once when the job starts cancelling, or at completion if it
      // never does; invokeImmediately runs it at once if the job is already in that state.
      ongoingProcess.cancel()
    }

    ongoingProcess.waitForCompletion()
  }

  companion object {
    val instance: DockerAgentProgressTaskExecutor
      get() {
        val serviceClass = DockerAgentProgressTaskExecutor::class.java
        // A missing service yields a RuntimeException that names the class, its classloader and
        // the current client id.
        return ApplicationManager.getApplication().getService<DockerAgentProgressTaskExecutor?>(
          serviceClass
        ) ?: throw RuntimeException("Cannot find service " + serviceClass.getName() +
                                   " (classloader=" + serviceClass.getClassLoader() + ", client=" + ClientId.currentOrNull + ")")
      }

    internal fun formatFraction(current: Long, total: Long): @Nls String {
      // The text comes from the message bundle key, with both sizes formatted alike by formatSize.
      return DockerBundle.message("RegistryRuntimeTask.current.of.total", formatSize(current), formatSize(total))
    }

    private fun formatSize(size: Long): String {
      // Units are binary. Under 1024 stays in bytes, so 700 gives 700 bytes; under 1048576 becomes
      // kB, so 1536 gives 1.5 kB; anything larger becomes MB, so 3145728 gives 3.0 MB. Locale.US
      // keeps the decimal separator a dot.
      val kilo = 1024
      if (size < kilo) {
        return "$size bytes"
      }
      else if (size < kilo * kilo) {
        return String.format(Locale.US, "%.1f kB", (size.toDouble() / kilo.toDouble()))
      }
      else {
        return String.format(Locale.US, "%.1f MB", (size.toDouble() / kilo.toDouble() / kilo.toDouble()))
      }
    }
  }
}
