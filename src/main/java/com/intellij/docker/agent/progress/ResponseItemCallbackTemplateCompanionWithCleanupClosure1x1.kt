/*
 * Wraps a ResultCallback, forwarding every call to it, and runs the cleanup action right after its
 * onComplete returns.
 */
package com.intellij.docker.agent.progress

import com.github.dockerjava.api.async.ResultCallback

class ResponseItemCallbackTemplateCompanionWithCleanupClosure1x1 internal constructor(private val view: ResultCallback<Any>, private val onClose: Runnable) : ResultCallback<Any> by view {
  override fun onComplete() {
    view.onComplete()
    onClose.run()
  }
}
