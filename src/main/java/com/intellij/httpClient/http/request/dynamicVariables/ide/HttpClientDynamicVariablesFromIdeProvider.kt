/*
 * Registers IDE-supplied dynamic variables with the HTTP client's variable builder: the example
 * server address, two project-based paths allowed only in file-path positions, and an auth.token
 * function that looks up a stored OAuth2 token by id in the active environment. When the
 * environment cannot hold auth data or has nothing stored under the id, the function either throws
 * an invalid-variable error or returns the original placeholder text, depending on
 * invalidVariableAware.
 */
package com.intellij.httpClient.http.request.dynamicVariables.ide

import com.intellij.httpClient.examples.server.HttpClientExampleServerManager
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableDescription
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.FunctionValue
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.Parameter
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.ParameterType
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.ParameterValue
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.ProjectAwareValue
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue.SimpleValue
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariables
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariablesCollection.VariableBuilder
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager
import com.intellij.project.stateStore
import kotlin.io.path.absolutePathString

class HttpClientDynamicVariablesFromIdeProvider : HttpClientDynamicVariables.DynamicVariablesProvider {

  /**
   * Each name is paired with a value through computedAs: SimpleValue lambdas take no input,
   * ProjectAwareValue lambdas receive the project, and FunctionValue receives the parsed call
   * arguments.
   */
  override fun VariableBuilder.provideDynamicVariables() {
    // The address sits inside a lambda, so it is read from the manager when SimpleValue evaluates
    // it rather than at registration.
    EXAMPLE_SERVER_VARIABLE.computedAs(SimpleValue {
      HttpClientExampleServerManager.exampleServerAddress
    })
    "historyFolder".onlyIn(HttpClientDynamicVariableDescription.Position.IN_FILE_PATH).computedAs(ProjectAwareValue { project ->
        HttpRequestHistoryManager.getDefaultDirectoryPath(project).absolutePathString()
      }
    )
    "projectRoot".onlyIn(HttpClientDynamicVariableDescription.Position.IN_FILE_PATH).computedAs(ProjectAwareValue { project ->
        project.stateStore.projectFilePath.parent.parent.toString()
      }
    )
    "auth.token".computedAs(
      FunctionValue(Parameter("authId", ParameterType.STRING)) { (authIdParam) ->
        val authId = (authIdParam as ParameterValue.Str).value
        // Copying environment into a local val lets the smart cast to HttpAuthAwareEnvironment
        // apply in the else branch below.
        val currentEnvironment = environment
        if (currentEnvironment !is HttpAuthAwareEnvironment) {
          // In lenient mode the call is echoed back unchanged, e.g. authId main yields
          // {{$auth.token("main")}}, so the unresolved placeholder stays visible in the request.
          if (invalidVariableAware) {
            throw HttpRequestVariableSubstitutor.InvalidVariableException(RestClientBundle.message("http.client.no.authentication.in.environment.error"))
          } else {
            "{{\$auth.token(\"$authId\")}}"
          }
        } else when (val storedAuth = currentEnvironment.getStoredAuth(authId)) {
          is HttpClientStoredAuthInfo.OAuth2 -> storedAuth.token
          // Nothing stored under the id follows the same strict-or-lenient choice as a non-auth
          // environment, but the error message includes the id.
          null -> {
            if (invalidVariableAware) {
              throw HttpRequestVariableSubstitutor.InvalidVariableException(RestClientBundle.message("http.client.no.stored.token.in.environment.error", authId))
            } else {
              "{{\$auth.token(\"$authId\")}}"
            }
          }
        }
      }
    )
  }
}
