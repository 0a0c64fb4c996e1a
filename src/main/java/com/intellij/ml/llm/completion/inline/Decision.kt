package com.intellij.ml.llm.completion.inline

/**
 * Outcome of one completion step: keep streaming (CONTINUE), stop and return the text gathered so
 * far (Return), or drop the whole response (Discard).
 */
sealed class Decision {
  /**
   * Sealed so every stop outcome carries a StopReason and callers can match Enough and Finish
   * exhaustively.
   */
  sealed class Return(
    val reason: StopReason
  ) : Decision()

  /**
   * Decision to complete immediately.
   */
  class Enough(reason: StopReason) : Return(reason)

  /**
   * Decision to finish the completion.
   */
  class Finish(reason: StopReason) : Return(reason)

  /**
   * Decision to continue.
   */
  data object CONTINUE : Decision()

  /**
   * Decision to discard the response
   */
  class Discard(val reason: DeclineReason) : Decision()

  /**
   * Why streaming stopped while the text gathered so far is still kept.
   */
  enum class StopReason {
    /**
     * The LLM code has finished
     */
    LLM_CODE_FINISHED,

    /**
     * Reached end of the file
     */
    EOF,

    /**
     * Balance on the syntax tree reached
     */
    BLOCK_BALANCE,

    /**
     * Too nested code construction produced by LLM
     */
    TOO_NESTED,

    FIRST_LINE_MODE
  }


  /**
   * Why a response was dropped without inserting anything.
   */
  enum class DeclineReason {
    /**
     * LLM decided to not insert
     */
    LLM_DECISION,

    /**
     * LLM does not respond
     */
    LLM_DID_NOT_RESPOND,

    /**
     * LLM response has no answer
     */
    LLM_RESPONSE_HAS_NO_ANSWER,

    /**
     * LLM did not respond with contents
     */
    LLM_RESPONSE_HAS_NO_CODE,

    /**
     * Syntactic error in LLM response
     */
    SYNTAX_ERROR,

    /**
     * Could not revalidate the code
     */
    UNRESOLVABLE,

    /**
     * LLM repeats the following code
     */
    DUPLICATE,

    /**
     * This code context is not supported by the plugin
     */
    UNSUPPORTED_CONTEXT,

    /**
     * Something went wrong when writing the result
     */
    INTERNAL_IDE_PROBLEM,

    /**
     * Cancelled
     */
    CANCELLED,

    /**
     * Something went wrong
     */
    EXCEPTION,

    /**
     * Daily limit for completions has been reached
     */
    DAILY_LIMIT_EXCEEDED,

    /**
     * Conflicting plugins detected
     */
    CONFLICTING_PLUGINS,
  }
}
