package com.intellij.docker.agent.progress

import com.github.dockerjava.api.async.ResultCallbackTemplate
import org.slf4j.LoggerFactory

/**
 * docker-java's callback template with one hook for errors: [doOnError] runs first, then the
 * template records the error (awaitCompletion rethrows it) and closes the stream.
 */
abstract class AgentResultCallbackTemplate<SELF : AgentResultCallbackTemplate<SELF, RR>, RR> : ResultCallbackTemplate<SELF, RR>() {
  override fun onError(throwable: Throwable) {
    try {
      doOnError(throwable)
    }
    finally {
      super.onError(throwable)
    }
  }

  protected open fun doOnError(throwable: Throwable) {
    LOG.debug(throwable.message, throwable)
  }

  /**
   * A callback that ignores the items; subclasses override [onNext] for the ones they want.
   */
  open class Adapter<RR> : AgentResultCallbackTemplate<Adapter<RR>, RR>() {
    override fun onNext(item: RR?) {}
  }

  companion object {
    private val LOG = LoggerFactory.getLogger(AgentResultCallbackTemplate::class.java)
  }
}
