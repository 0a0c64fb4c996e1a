package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.PullResponseItem
import com.intellij.docker.agent.DockerAgentProgressCallback

/**
 * Reports a pull to the agent callback: the daemon's last status line on success, its error otherwise.
 */
internal class PullImageResultCallbackImpl(callback: DockerAgentProgressCallback) : OngoingProcessResultCallbackBase<PullResponseItem>(callback) {
  override fun onNext(item: PullResponseItem?) {
    item ?: return
    if (item.isErrorIndicated) {
      setErrorMessage(item.errorDetail?.message ?: item.error)
    }
    else if (item.id == null && item.status != null) {
      setSuccessMessage(item.status)
    }
    else if (item.progressDetail != null) {
      agentCallback.step(item.status, item.progressDetail?.current ?: 0, item.progressDetail?.total ?: 0)
    }
  }

  override fun onComplete() {
    super.onComplete()
    notifyAgentCallback()
  }
}
