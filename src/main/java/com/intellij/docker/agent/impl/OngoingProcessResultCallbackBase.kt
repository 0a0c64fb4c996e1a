/*
 * Turns the life of a result callback into one success or failure report on a
 * DockerAgentProgressCallback. Error and cancel handlers store messages in volatile fields.
 * Whichever of close, cancel or waitForCompletion reaches notifyAgentCallback first sends the
 * report. cancel calls onCancel before close, so its message is set before that report is built.
 */
package com.intellij.docker.agent.impl

import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.OngoingProcess
import com.intellij.docker.agent.progress.AgentResultCallbackTemplate
import com.intellij.docker.agent.util.dockerUserFriendlyMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.atomic.AtomicBoolean

abstract class OngoingProcessResultCallbackBase<RR>(
  protected val agentCallback: DockerAgentProgressCallback,
) : AgentResultCallbackTemplate<OngoingProcessResultCallbackBase<RR>, RR>(), OngoingProcess {

  companion object {
    private val myLogger: Logger = LoggerFactory.getLogger(OngoingProcessResultCallbackBase::class.java)
  }

  private val myCallbackNotified: AtomicBoolean = AtomicBoolean(false)

  @Volatile
  private var mySuccessMessage: String? = null

  @Volatile
  private var myErrorMessage: String? = null

  protected fun setSuccessMessage(successMessage: String?) {
    mySuccessMessage = successMessage
  }

  protected fun setErrorMessage(errorMessage: String?) {
    myErrorMessage = errorMessage
  }

  override fun doOnError(throwable: Throwable) {
    setErrorMessage(throwable.toString())
  }

  protected open fun onCancel() {
    setSuccessMessage("Operation cancelled")
  }

  override fun close() {
    try {
      super.close()
    }
    finally {
      notifyAgentCallback()
    }
  }

  @Synchronized
  protected fun notifyAgentCallback() {
    // compareAndSet lets only the first caller report, and later calls return at once, so close
    // after waitForCompletion does not report twice.
    if (!myCallbackNotified.compareAndSet(false, true)) {
      return
    }

    // A stored error takes priority, so a cancel after an error still reports failure, because
    // onCancel only sets the success message.
    if (myErrorMessage != null) {
      agentCallback.failed(Throwable(myErrorMessage).dockerUserFriendlyMessage())
    }
    else {
      agentCallback.succeeded(mySuccessMessage)
    }
  }

  override fun cancel() {
    try {
      onCancel()
      close()
    }
    catch (e: Throwable) {
      myLogger.debug(e.message, e)
    }
  }

  override suspend fun waitForCompletion() {
    ApiTask {
      withContext(Dispatchers.IO) {
        awaitCompletion()
      }
      // invoked in case of termination without error
      notifyAgentCallback()
    }.perform().onFailure {
      myLogger.debug(it.message, it)
    }
  }
}
