package com.intellij.ml.llm.core.models.requestResponse

/**
 * Takes the pieces of a streamed answer one by one until it returns false or [finish] is called.
 */
abstract class LLMStreamingRequestConsumer {
  private val finishListeners: MutableList<(Boolean) -> Unit> = mutableListOf()

  @Volatile
  var isFinished: Boolean = false
    private set

  abstract fun run(choice: LLMResponseChoice): Boolean

  fun addFinishListener(listener: (Boolean) -> Unit) {
    finishListeners.add(listener)
  }

  /**
   * Ends the stream: no further pieces are passed, and the finish listeners are told whether it succeeded.
   */
  open fun finish(success: Boolean) {
    if (isFinished) return
    isFinished = true
    finishListeners.forEach { it(success) }
  }

  /**
   * The request failed: the stream ends unsuccessfully.
   */
  open fun handleException(exception: Throwable) {
    finish(false)
  }
}
