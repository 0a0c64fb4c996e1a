/*
 * Gives the GraphQL query in the first body of a GRAPHQL request GraphQL language support by
 * injecting that language into it. provideInjection looks only at the first message of the group
 * and acts only when it is a body. injectGraphQl keeps the text up to the index from
 * findGraphQLEnd and hands it to HttpRequestBodyInjector.injectBody from offset 0. Each
 * startInjecting is paired with doneInjecting in a finally block.
 */
package com.intellij.httpClient.injection.graphql

import com.intellij.httpClient.executor.graphql.request.findGraphQLEnd
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.httpClient.injection.http.request.HttpClientCustomBodyInjector
import com.intellij.httpClient.injection.http.request.HttpRequestBodyInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.lang.jsgraphql.GraphQLLanguage

class GraphQLBodyInjector : HttpClientCustomBodyInjector {
  override fun isApplicable(request: HttpRequest): Boolean {
    return request.httpMethod == "GRAPHQL"
  }

  override fun provideInjection(registrar: MultiHostRegistrar, message: HttpRequestMessagesGroup) {
    val variableSubstitutor = HttpRequestVariableSubstitutor.getDefault(message.project, message.containingFile)
    // The first body carries the query; a separate variables body after it is left to
    // GraphQLVariableInjector.
    if (message.requestMessageList.isNotEmpty() && message.requestMessageList[0] is HttpMessageBody) {
      val messageBody = message.requestMessageList[0] as HttpMessageBody
      injectGraphQl(messageBody, registrar, variableSubstitutor)
    }
  }

  private fun injectGraphQl(messageBody: HttpMessageBody, registrar: MultiHostRegistrar, substitutor: HttpRequestVariableSubstitutor) {
    val text = messageBody.text
    // The index where the query stops; text after it is left out of this injection, and
    // GraphQLVariableInjector handles a JSON part there.
    val graphQlEnd = findGraphQLEnd(text)
    val injector = registrar.startInjecting(GraphQLLanguage.INSTANCE)
    try {
      val graphQl = text.substring(0, graphQlEnd)
      // The substring begins at index 0 of the body text, so offset 0 lines the injected query up
      // with the body's first character.
      HttpRequestBodyInjector.injectBody(injector, substitutor, messageBody, graphQl, "", 0)
    }
    finally {
      // This runs even if injectBody throws, so the injection begun by startInjecting is always
      // closed.
      injector.doneInjecting()
    }
  }
}
