/*
 * Injects JSON into the variables of a GRAPHQL request, which can sit in one of two places. If the
 * group has more than one message and the last is a body, that whole body is treated as the
 * variables. If the group has a single body, the variables are the part after the query that
 * findJsonPartInGraphQLText locates. With several messages whose last one is not a body, nothing
 * is injected.
 */
package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.executor.graphql.request.findJsonPartInGraphQLText
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.json.JsonLanguage
import com.intellij.lang.injection.MultiHostRegistrar

class GraphQLVariableInjector : HttpClientCustomBodyInjector {
  override fun isApplicable(request: HttpRequest): Boolean {
    return request.httpMethod == "GRAPHQL"
  }

  override fun provideInjection(registrar: MultiHostRegistrar, message: HttpRequestMessagesGroup) {
    val variableSubstitutor = HttpRequestVariableSubstitutor.getDefault(message.project, message.containingFile)
    // variables given as a separate, last message body
    if (message.requestMessageList.size > 1 && message.requestMessageList.last() is HttpMessageBody) {
      val messageBody = message.requestMessageList.last() as HttpMessageBody
      injectVariablesJson(messageBody, registrar, variableSubstitutor)
    }
    // variables following the query inside the single body
    else if (message.requestMessageList.size == 1 && message.requestMessageList[0] is HttpMessageBody) {
      val messageBody = message.requestMessageList[0] as HttpMessageBody
      injectVariablesJsonAfterGraphQl(messageBody, registrar, variableSubstitutor)
    }
  }

  private fun injectVariablesJson(messageBody: HttpMessageBody, registrar: MultiHostRegistrar, substitutor: HttpRequestVariableSubstitutor) {
    val variablesJson = messageBody.text
    // A blank variables body gets no injection, so no empty JSON fragment is started.
    if (variablesJson.isBlank()) return
    val injector = registrar.startInjecting(JsonLanguage.INSTANCE)
    try {
      HttpRequestBodyInjector.injectBody(injector, substitutor, messageBody, variablesJson, null, 0)
    }
    finally {
      injector.doneInjecting()
    }
  }

  private fun injectVariablesJsonAfterGraphQl(messageBody: HttpMessageBody, registrar: MultiHostRegistrar, substitutor: HttpRequestVariableSubstitutor) {
    val text = messageBody.text
    // A null result means the single body holds no JSON part after the query, so the method
    // returns before startInjecting is called.
    val variablesJsonStart = findJsonPartInGraphQLText(text) ?: return
    val injector = registrar.startInjecting(JsonLanguage.INSTANCE)
    try {
      // For example, if the JSON starts at index 40, the substring runs from index 40. The same 40
      // is passed as the offset so the injected JSON maps back onto the right place in the body.
      val variablesJson = text.substring(variablesJsonStart)
      HttpRequestBodyInjector.injectBody(injector, substitutor, messageBody, variablesJson, null, variablesJsonStart)
    }
    finally {
      injector.doneInjecting()
    }
  }
}
