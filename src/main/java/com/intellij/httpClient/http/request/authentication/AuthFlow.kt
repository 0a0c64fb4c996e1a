/*
 * Prepares authentication for an HTTP request by finding the auth ids it references and running an
 * auth flow for each one against an auth-aware environment. prepareAuthForRequest gathers the ids
 * under a read action, then calls startAuthFlow for each id in turn, merging every flow's log
 * entries and collecting its errors. startAuthFlow resolves the configuration and stored info for
 * an id. For OAuth2 it reuses an unexpired token, refreshes it with a refresh token, or retrieves
 * a new one, and writes the result back to the environment. Usage events are recorded at several
 * of these outcomes.
 */
package com.intellij.httpClient.http.request.authentication

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.toSuccess
import com.intellij.httpClient.executor.util.unwrap
import com.intellij.httpClient.executor.util.unwrapError
import com.intellij.httpClient.executor.util.whenError
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.authentication.oauth2.HttpClientOAuth2Handler
import com.intellij.httpClient.http.request.environment.auth.AuthConfiguration
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector.OAuth2ExecutionStatus
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector.OAuth2ExecutionTypes
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.containers.sequenceOfNotNull

/**
 * Returns null only when no ids are found. Otherwise the result is non-null even when every flow
 * succeeded and the error list is empty.
 */
suspend fun prepareAuthForRequest(requestPointer: SmartPsiElementPointer<HttpRequest>, environment: HttpAuthAwareEnvironment): AuthPreparationResult? {
  val allAuthIds = readAction {
    // A pointer whose element is no longer valid gives an empty list, so the function returns null
    // instead of failing.
    val request = requestPointer.element ?: return@readAction emptyList<String>()
    getAllAuthIds(request)
  }
  if (allAuthIds.isEmpty()) return null

  val authLog = ArrayList<AuthFlowLogEntry>()
  val authErrors = ArrayList<AuthFlowError>()
  for (id in allAuthIds) {
    authLog.add(AuthFlowLogEntry.Log.Stage(RestClientBundle.message("http.client.auth.log.start.title", id)))
    // isAutomatic is true, so a configuration that disallows automatic acquisition produces an
    // error log entry but not a failed result.
    val (result, log) = startAuthFlow(requestPointer.project, environment, id, isAutomatic = true)
    authLog.addAll(log)
    // unwrapError gives null for a success, so only failed flows are added to authErrors.
    unwrapError(result)?.let(authErrors::add)
  }
  return AuthPreparationResult(authErrors, authLog)
}

@RequiresReadLock
private fun getAllAuthIds(request: HttpRequest): List<String> {
  // Traversal starts at the enclosing request block (strict lookup, so not the request itself) and
  // visits every composite element under it. A dynamic variable counts only when it is named
  // auth.token and has exactly one argument.
  val variables = SyntaxTraverser.psiTraverser(PsiTreeUtil.getParentOfType(request, HttpRequestBlock::class.java, true))
    .filter(HttpRequestCompositeElement::class.java)
    .asSequence()
    .flatMap { element ->
      when(element) {
        is HttpDynamicVariable ->
          if (element.name != "auth.token") emptySequence()
          else sequenceOfNotNull(element.dynamicVariableExpr?.dynamicVariableArgs?.dynamicVariableArgList?.singleOrNull()?.value)
        is HttpMessageBody -> {
          // In bodies, variable ranges are found in the raw text. Each range is mapped through two
          // closures, and any step that yields null drops that range.
          val text = element.text
          HttpRequestPsiUtils.collectVariablesRangesInMessageBody(text)
            .asSequence()
            .mapNotNull(AuthFlowGetAllAuthIdsClosure1x1(text, request))
            .mapNotNull(AuthFlowGetAllAuthIdsClosure1x2)
        }
        else -> emptySequence()
      }
    }

  // The last closure turns each collected value into an id. Values for which it returns null are
  // skipped.
  return variables.mapNotNull(AuthFlowGetAllAuthIdsClosure2).toList()
}

suspend fun startAuthFlow(
  project: Project,
  environment: HttpAuthAwareEnvironment,
  id: String,
  refresh: Boolean = true,
  isAutomatic: Boolean = false,
): Pair<PartialResult.ConcreteResult<Unit, AuthFlowError>, List<AuthFlowLogEntry>> {
  val log = mutableListOf<AuthFlowLogEntry>()
  // Configuration lookup and pairing with stored info run inside one read action. On error,
  // whenError returns early with the failure and a single error log entry.
  val (authConfig, authInfo) = readAction { environment.getConfig(id).map(AuthFlowStartAuthFlowClosure2x1(environment, id)) }
    .mapError(AuthFlowStartAuthFlowClosure3)
    .whenError {
      // UNDEFINED is used because the configuration could not be resolved, so its kind is unknown.
      HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(project, OAuth2ExecutionTypes.UNDEFINED, OAuth2ExecutionStatus.CONFIGURATION_FAILED)
      return it to listOf(AuthFlowLogEntry.Log.Error(it.error.description))
    }
  when (authConfig) {
    is AuthConfiguration.OAuth2 -> {
      val oauth2Handler = HttpClientOAuth2Handler.getInstance(project)
      // With refresh false, both reuse and refresh are skipped and a new token is always
      // retrieved.
      if (refresh && authInfo is HttpClientStoredAuthInfo.OAuth2) {
        if (!authInfo.isExpired) {
          log += AuthFlowLogEntry.Log.Stage(RestClientBundle.message("http.client.auth.log.reusing.existing.title"))
          HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(project, OAuth2ExecutionTypes.USE_EXISTING, OAuth2ExecutionStatus.SUCCESS)
          return Unit.toSuccess() to log
        }
        // The labelled run lets return@refresh fall through to retrieval when refreshing is
        // impossible. When automatic acquisition is disabled, an automatic call returns success
        // with only an error entry and does not retrieve a token.
        run refresh@{
          // automatic refresh is not allowed for this configuration
          if (!authConfig.acquireAutomatically && isAutomatic) return Unit.toSuccess() to listOf(AuthFlowLogEntry.Log.Error(RestClientBundle.message("http.client.auth.refresh.disabled")))
          if (authInfo.isRefreshExpired) return@refresh
          authInfo.refreshToken ?: return@refresh
          log += AuthFlowLogEntry.Log.Stage(RestClientBundle.message("http.client.auth.log.refresh.title"))
          // The stored auth is removed before refreshing. If the refresh then fails, no old token
          // remains and the flow goes on to retrieval.
          readAction { environment.deleteAuth(id) }
          val (result, refreshLog) = oauth2Handler.refreshToken(authConfig.config, authInfo)
          log += refreshLog

          // A failed refresh returns nothing here. Its log entries are kept, and control continues
          // to retrieval.
          unwrap(result)?.let {
            readAction { environment.storeAuth(id, it) }
            HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(project, OAuth2ExecutionTypes.REFRESH, OAuth2ExecutionStatus.SUCCESS)
            return Unit.toSuccess() to log
          }
        }
      }
      // no usable token could be reused or refreshed, so a new one is retrieved
      if (!authConfig.acquireAutomatically && isAutomatic) return Unit.toSuccess() to listOf(AuthFlowLogEntry.Log.Error(RestClientBundle.message("http.client.auth.automatic.retrieving.disabled")))
      log += AuthFlowLogEntry.Log.Stage(RestClientBundle.message("http.client.auth.log.retrieving.title"))
      val (result, retrieveLog) = oauth2Handler.retrieveToken(authConfig.config)
      log += retrieveLog
      // A successful retrieval is stored and reduced to Unit, while an error result is returned
      // unchanged. Neither path records a usage event.
      return when (result) {
        is PartialResult.Success -> {
          readAction { environment.storeAuth(id, result.result) }
          PartialResult.Success(Unit)
        }
        is PartialResult.Error -> result
      } to log
    }
  }
}
