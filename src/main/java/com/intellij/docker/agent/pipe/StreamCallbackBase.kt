package com.intellij.docker.agent.pipe

import com.intellij.docker.agent.progress.AgentResultCallbackTemplate

/**
 * Callback for raw output streams (logs, attach); each packet goes to [onNextWrite].
 */
abstract class StreamCallbackBase<T> : AgentResultCallbackTemplate<StreamCallbackBase<T>, T>() {
  protected abstract fun onNextWrite(packet: T?)

  override fun onNext(item: T?) {
    onNextWrite(item)
  }
}
