/*
 * Turns a throwable attached to a failed chat message into an ErrorStateDescriptor, which holds a
 * localized message and, in actionable cases, a recovery action such as retry, opening the license
 * dialog or starting a new chat. The cause chain is walked from the outermost throwable inward,
 * and the first throwable that maps to a descriptor is used. Bad Request responses are refined by
 * parsing the JSON object embedded in the exception message. retryAction falls back to
 * ErrorStateDescriptor.Default when nothing in the chain matches.
 */
package com.intellij.ml.llm.core.grazieAPI

import ai.grazie.model.cloud.exceptions.HTTPStatusException
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.intellij.ml.llm.LLMBundle
import com.intellij.ml.llm.core.AIAssistantForbiddenException
import com.intellij.ml.llm.core.chat.messages.CompletedState
import com.intellij.ml.llm.core.chat.messages.ErrorState
import com.intellij.ml.llm.core.chat.messages.MessageState
import com.intellij.ml.llm.core.tokenizer.TokenLimitExceededException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import java.net.ConnectException
import java.net.http.HttpConnectTimeoutException
import java.nio.channels.UnresolvedAddressException

private val logger = Logger.getInstance(ErrorState::class.java)

/**
 * Checks both types, so a state that is both a CompletedState and an ErrorState is not counted as
 * a valid completion.
 */
val MessageState.isValidCompleteState: Boolean
  get() = this is CompletedState && this !is ErrorState

/**
 * Never null: when neither the error nor any of its causes maps to a descriptor,
 * ErrorStateDescriptor.Default is used.
 */
val ErrorState.retryAction: ErrorStateDescriptor
  get() = this.getErrorDescriptor() ?: ErrorStateDescriptor.Default

/**
 * Returns null when the state carries no throwable.
 */
fun ErrorState.getErrorDescriptor(): ErrorStateDescriptor? {
  return error?.getErrorDescriptor()
}

fun Throwable.getErrorDescriptor(): ErrorStateDescriptor? {
  return findCause { it.getErrorState() }
}

/**
 * Returns the first non-null predicate result along the cause chain, starting at the receiver. For
 * example, a RuntimeException wrapping a ConnectException maps to null at the outer level, so the
 * walk continues and returns the no-internet descriptor for the inner exception.
 */
private fun <T> Throwable.findCause(predicate: (Throwable) -> T?): T? {
  var cur: Throwable? = this
  while (cur != null) {
    val cause = predicate(cur)
    // A null result means "not recognized here", so the walk goes on to the cause instead of
    // stopping.
    if (cause != null) {
      return cause
    }
    cur = cur.cause
  }
  // Reached once the chain ends without any match.
  return null
}

private fun Throwable.getErrorState(): ErrorStateDescriptor? {
  // Branch order matters because `when` takes the first match. The specific HTTPStatusException
  // subclasses must stay above the generic `is HTTPStatusException` branch, or that branch would
  // shadow them. The generic branch gives a retry for server errors, an out-of-prompts descriptor
  // for status 477, and Default otherwise. A result of null, from the `else` branch or from an
  // unrecognized Bad Request, lets findCause keep searching inner causes.
  return when (this) {
    is UnresolvedAddressException,
    is HttpConnectTimeoutException,
    is ConnectException -> ErrorStateDescriptor.Actionable(LLMBundle.message("llm.error.no.internet.connection"),
                                                           LLMBundle.message("llm.link.try.again"),
                                                           ErrorStateAction.DefaultRetry)

    is HTTPStatusException.Forbidden -> ErrorStateDescriptor.Actionable(LLMBundle.message("llm.error.failed.to.log.in.forbidden.403"),
                                                                        LLMBundle.message("llm.error.open.license.dialog"),
                                                                        ErrorStateAction.OpenLicenseDialog)

    is HTTPStatusException.Unauthorized,
    is HTTPStatusException.AccessProhibited,
    is GrazieAuthorizationException -> ErrorStateDescriptor.Actionable(LLMBundle.message("llm.error.failed.to.log.in.unauthorized.401"),
                                                                        LLMBundle.message("llm.error.open.license.dialog"),
                                                                        ErrorStateAction.OpenLicenseDialog)

    is HTTPStatusException.NotFound -> ErrorStateDescriptor.Actionable(LLMBundle.message("llm.error.not.found.404"),
                                                                       LLMBundle.message("llm.error.open.license.dialog"),
                                                                       ErrorStateAction.OpenLicenseDialog)

    is HTTPStatusException.BadRequest -> {
      // runCatching makes any exception thrown while parsing, beyond the JSON syntax errors
      // handled inside, get logged and become null, so a malformed body cannot break error
      // mapping.
      val errorCode = runCatching { extractGrazieReason() }.getOrLogException(logger)
      // The `when` covers every enum constant plus null, so it stays exhaustive without an `else`;
      // adding a constant will require a branch here.
      when (errorCode) {
        GrazieErrorEnum.ContentLengthExceeded -> ErrorStateDescriptor.Actionable(LLMBundle.message("llm.error.too.long"),
                                                                                 errorCode,
                                                                                 LLMBundle.message("llm.link.new.chat"),
                                                                                 ErrorStateAction.CreateNewChat)

        // Null lets the cause walk continue, and with no match, retryAction yields Default.
        GrazieErrorEnum.OutOfQuota, GrazieErrorEnum.Unknown, null -> null
      }
    }

    is HTTPStatusException.TooManyRequests -> ErrorStateDescriptor.Actionable(LLMBundle.message("llm.error.overloaded.429"),
                                                                              LLMBundle.message("llm.link.try.again"),
                                                                              ErrorStateAction.DefaultRetry)
    is HTTPStatusException.UnavailableForLegalReasons ->
      ErrorStateDescriptor.Informative(LLMBundle.message("llm.error.location"))

    is HTTPStatusException.Conflict ->
      ErrorStateDescriptor.Actionable(LLMBundle.message("llm.error.conflict"),
                                                                              LLMBundle.message("llm.link.try.again"),
                                                                              ErrorStateAction.DefaultRetry)

    is HTTPStatusException.UnprocessableContent -> ErrorStateDescriptor.Actionable(LLMBundle.message("llm.error.unprocessable"),
                                                                                   LLMBundle.message("llm.link.new.chat"),
                                                                                   ErrorStateAction.CreateNewChat)

    is HTTPStatusException.ContentTooLarge ->
      ErrorStateDescriptor.Informative(LLMBundle.message("llm.error.too.large"))

    is HTTPStatusException.InternalServerError ->
      ErrorStateDescriptor.Actionable(LLMBundle.message("llm.error.internal.server.error.500"),
                                                                               LLMBundle.message("llm.link.try.again"),
                                                                               ErrorStateAction.DefaultRetry)

    is TokenLimitExceededException ->
      ErrorStateDescriptor.Informative(LLMBundle.message("llm.error.too.large"))

    is HTTPStatusException ->
      if (this.isServerError) ErrorStateDescriptor.Actionable(LLMBundle.message("llm.error.server"),
                                                              LLMBundle.message("llm.link.try.again"),
                                                              ErrorStateAction.DefaultRetry)
      // status 477 signals that the prompt quota is used up
      else if (status == 477) ErrorStateDescriptor.OutOfPrompts()
      else ErrorStateDescriptor.Default

    is AIAssistantForbiddenException ->
      if (level.isProjectLevel) ErrorStateDescriptor.Informative(LLMBundle.message("llm.error.killswitch.project"))
      else ErrorStateDescriptor.Informative(LLMBundle.message("llm.error.killswitch.machine"))

    else -> null
  }
}

/**
 * Reads the error code from the JSON object inside the exception message. It takes the text from
 * the first '{' to the last '}', so nested objects stay whole. Example: `400:
 * {"error":{"code":"context_length_exceeded"}}` gives that whole object and maps to
 * ContentLengthExceeded. Every other path returns Unknown.
 */
private fun Throwable.extractGrazieReason(): GrazieErrorEnum? {
  if (this !is HTTPStatusException) return GrazieErrorEnum.Unknown

  // A missing message cannot hold a body, so it is treated as unrecognized.
  val errorMessage = message ?: return GrazieErrorEnum.Unknown
  val start = errorMessage.indexOf('{')
  val end = errorMessage.lastIndexOf('}')

  // This requires both braces. A '}' at index 0 cannot close an object that starts at or after it.
  if (start < 0 || end < 1) {
    return GrazieErrorEnum.Unknown
  }

  val json = errorMessage.substring(start..end)
  val errorCode = try {
    // Both `error` and `code` may be absent from the body, and either one being absent makes
    // errorCode null, which later maps to Unknown.
    Gson().fromJson(json, GrazieError::class.java).error?.code
  } catch (jsonSyntax: JsonSyntaxException) {
    // The raw JSON is logged to help diagnose unexpected server payloads.
    logger.warn("Can't parse Grazie error description: $json", jsonSyntax)
    return GrazieErrorEnum.Unknown
  }

  // Only this exact code string is recognized; any other value, including null, maps to Unknown.
  return if (errorCode == "context_length_exceeded") {
    GrazieErrorEnum.ContentLengthExceeded
  } else {
    GrazieErrorEnum.Unknown
  }
}

/**
 * Mirrors the body shape `{"error":{"code":...}}`. Gson fills these fields by name, so they are
 * nullable for bodies that omit them.
 */
private class GrazieError(val error: GrazieErrorDescription?)

private class GrazieErrorDescription(val code: String?)
