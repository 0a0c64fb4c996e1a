/*
 * Coroutine exception handler for a failed authorization. It logs a warning, reports the failure
 * to the authorization event logger with the possibly null project, and then passes the exception
 * to the onException callback.
 */
package com.intellij.ml.llm.core.grazieAPI

import com.intellij.ml.llm.core.statistics.fus.AIAssistantAuthorizationEventLogger
import com.intellij.openapi.project.Project
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class GrazieJbaAuthServiceScheduleGrazieLogInInlinedCoroutineExceptionHandlerClosure(key: CoroutineExceptionHandler.Key, private val project: Project?, private val onException: (Throwable) -> Unit) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    // A null descriptor selects the generic warning. Otherwise the descriptor's text is quoted in
    // the message.
    val errorDescriptor = exception.getErrorDescriptor()
    if (errorDescriptor == null) {
      GrazieJbaAuthService.LOG.warn("Authorization with AI Platform failed with unknown error", exception)
    }
    else {
      GrazieJbaAuthService.LOG.warn("Authorization with AI Platform failed because \'${errorDescriptor.text}\'", exception)
    }
    AIAssistantAuthorizationEventLogger.logErrorOnAuthorization(project, exception, errorDescriptor)
    // The callback is invoked last, only after both the warning and the event have been recorded.
    onException.invoke(exception)
  }
}
