/*
 * Reports a push to the agent callback. A success message naming the tag is prepared at
 * construction, error items record the daemon's error, and completion notifies the callback.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.PushResponseItem
import com.intellij.docker.agent.DockerAgentProgressCallback
import com.intellij.docker.agent.i18n.DockerAgentBundle

/**
 * Reports a push of [qualifiedTag] to the agent callback.
 */
internal class PushImageResultCallbackImpl(callback: DockerAgentProgressCallback,
                                           private val qualifiedTag: String) : OngoingProcessResultCallbackBase<PushResponseItem>(callback) {
  init {
    // Set before any item arrives, since items other than errors are ignored.
    setSuccessMessage(DockerAgentBundle.message("PushImageResultCallbackImpl.pushed", qualifiedTag))
  }

  override fun onNext(item: PushResponseItem?) {
    item ?: return
    if (item.isErrorIndicated) {
      setErrorMessage(item.errorDetail?.message ?: item.error)
    }
  }

  override fun onComplete() {
    // The template finishes first, then the agent callback is told the outcome.
    super.onComplete()
    notifyAgentCallback()
  }
}
