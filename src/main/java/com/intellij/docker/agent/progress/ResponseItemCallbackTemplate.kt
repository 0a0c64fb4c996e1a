package com.intellij.docker.agent.progress

import com.github.dockerjava.api.async.ResultCallback
import com.github.dockerjava.api.model.ResponseItem

/**
 * Callback for the item streams of pull, push, build and load.
 */
abstract class ResponseItemCallbackTemplate<RI : ResponseItem> : AgentResultCallbackTemplate<ResponseItemCallbackTemplate<RI>, RI>() {
  companion object {
    /**
     * Wraps [callback] so that [onClose] runs once the stream has completed.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> withCleanup(callback: ResultCallback<T>, onClose: Runnable): ResultCallback<T> =
      ResponseItemCallbackTemplateCompanionWithCleanupClosure1x1(callback as ResultCallback<Any>, onClose) as ResultCallback<T>
  }
}
