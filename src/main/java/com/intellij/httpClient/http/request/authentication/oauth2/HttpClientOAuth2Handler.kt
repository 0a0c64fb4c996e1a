/*
 * Obtains OAuth2 access tokens for the HTTP client, choosing the flow from the configured grant
 * type. The authorization code flow uses an embedded JCEF browser for the code and then posts to
 * the token endpoint. The implicit flow gets its token from the browser alone. The password,
 * client credentials and refresh flows post straight to the token endpoint. Each public entry
 * point creates a log list and a LoggingScope over it, derives scopes that carry the secrets in
 * play, and returns its result paired with that list. A mutex lets only one flow drive the shared
 * browser at a time, and usage events record each flow's outcome.
 */
package com.intellij.httpClient.http.request.authentication.oauth2

import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.fasterxml.jackson.core.JacksonException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.httpClient.execution.InternalHttpRequestExecutionException
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.impl.isJsonMimeType
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.parseFormUrlencodedBody
import com.intellij.httpClient.executor.util.toError
import com.intellij.httpClient.executor.util.toSuccess
import com.intellij.httpClient.executor.util.unwrap
import com.intellij.httpClient.executor.util.unwrapError
import com.intellij.httpClient.http.request.authentication.AuthFlowError
import com.intellij.httpClient.http.request.authentication.ReferencedSecret
import com.intellij.httpClient.http.request.authentication.buildUrl
import com.intellij.httpClient.http.request.environment.auth.HttpClientStoredAuthInfo
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType.AuthorizationCode
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType.ClientCredentials
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType.Implicit
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType.UsernamePassword
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.intellij.ui.jcef.JBCefBrowser
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Runs block with a fresh LoggingScope over a new list and returns block's result paired with
 * every entry logged into that list, the same result-plus-log shape that retrieveToken and
 * refreshToken build by hand.
 */
private inline fun <T> withLogging(block: (LoggingScope) -> T): Pair<T, List<AuthFlowLogEntry>> {
  val logEntries = mutableListOf<AuthFlowLogEntry>()
  val logs = LoggingScope(logEntries)
  val runResult = block(logs)
  return runResult to logEntries
}

/**
 * There is one instance per project, obtained through getInstance; as a Disposable it is the
 * parent the lazy browser is registered under.
 */
@Service(Service.Level.PROJECT)
internal class HttpClientOAuth2Handler(internal val project: Project) : Disposable {

  /**
   * This one mapper is reused for every JSON token response; the Kotlin module lets Jackson
   * deserialize Kotlin classes through their constructors.
   */
  private val mapper: ObjectMapper = ObjectMapper().registerKotlinModule()

  /**
   * Created on first use and then shared by both browser-based flows; registering it with Disposer
   * under this handler ties its disposal to the service's, and browserLock keeps two flows from
   * using it at once.
   */
  internal val browser: JBCefBrowser by lazy {
    JBCefBrowser.createBuilder().setCreateImmediately(true).build().also { browser ->
      browser.setProperty("JBCefBrowser.focusOnShow", true)
      Disposer.register(this, browser)
    }
  }

  /**
   * The when is exhaustive over the four grant types, so each config runs exactly one flow;
   * entries that flow logs through scope or any scope derived from it end up in logEntries, which
   * is returned beside the result even on failure.
   */
  suspend fun retrieveToken(info: OAuth2Config): Pair<PartialResult.ConcreteResult<HttpClientStoredAuthInfo.OAuth2, AuthFlowError>, List<AuthFlowLogEntry>> {
    val logEntries = mutableListOf<AuthFlowLogEntry>()
    val scope = LoggingScope(logEntries)

    val result = when (val type = info.grantType) {
      is AuthorizationCode -> authorizationCodeFlow(scope, info, type)
      is Implicit -> implicitFlow(scope, info, type)
      is UsernamePassword -> passwordAuthFlow(scope, info, type)
      is ClientCredentials -> clientCredentialsFlow(scope, info, type)
    }

    return result to logEntries
  }

  suspend fun refreshToken(authConfig: OAuth2Config, storedAuthInfo: HttpClientStoredAuthInfo.OAuth2): Pair<PartialResult.ConcreteResult<HttpClientStoredAuthInfo.OAuth2, AuthFlowError>, List<AuthFlowLogEntry>> {
    val tokenUrl: String = when (val type = authConfig.grantType) {
      is AuthorizationCode -> type.tokenUrl
      is ClientCredentials -> type.tokenUrl
      is UsernamePassword -> type.tokenUrl
      is Implicit -> return PartialResult.Error(AuthFlowError(RestClientBundle.message("http.client.auth.refresh.implicit.error"))) to listOf()
    }

    val logEntries = mutableListOf<AuthFlowLogEntry>()
    val scope = LoggingScope(logEntries)
    // The stored refresh token is a precondition: !! throws NullPointerException when it is null,
    // and the value is registered as a ReferencedSecret for entries logged through this scope.
    val refreshTokenScope = scope.withAddedSecrets(ReferencedSecret("refresh_token", storedAuthInfo.refreshToken!!))
    // The request scope also carries the client secret, if any, while response parsing below uses
    // refreshTokenScope without it.
    val requestScope = refreshTokenScope.withAddedSecrets(clientSecretOf(authConfig))

    val result = try {
      // The closure builds and sends the refresh_token grant request; authConfig is passed twice,
      // filling both its authInfo and authConfig parameters.
      val (responseBody, mimeType, statusCode) = coroutineScope(
        HttpClientOAuth2HandlerRefreshTokenLambdaLambdaInlinedAcquireTokenFromEndpointClosure4x3x1(
          requestScope,
          tokenUrl,
          authConfig,
          storedAuthInfo,
          authConfig))
      // The Triple is reshaped into the nested pair handleTokenResponse expects, ((body,
      // mimeType), statusCode).
      handleTokenResponse(refreshTokenScope, responseBody to mimeType to statusCode)
    } catch (e: InternalHttpRequestExecutionException) {
      requestFailure(requestScope, e)
    } catch (e: UnsupportedResponseTypeException) {
      unsupportedResponseFailure(requestScope, e.mimeType)
    }

    // The closure turns the parsed TokenResponse into HttpClientStoredAuthInfo.OAuth2 through
    // asAuthStoredInfo.
    return result.map(HttpClientOAuth2HandlerRefreshTokenClosure2x1x1) to logEntries
  }

  /**
   * A browser round trip yields the authorization code, which is then exchanged at tokenUrl; a
   * browser failure returns at once, and its usage event has already been logged inside
   * acquireAuthCodeFromBrowser.
   */
  private suspend fun authorizationCodeFlow(
    scope: LoggingScope,
    authInfo: OAuth2Config,
    authorizationCodeInfo: AuthorizationCode,
  ): PartialResult.ConcreteResult<HttpClientStoredAuthInfo.OAuth2, AuthFlowError> {
    // acquire auth code from the browser
    val authCode = when (val authCodeResult = acquireAuthCodeFromBrowser(scope, authInfo, authorizationCodeInfo)) {
      is PartialResult.Error -> return authCodeResult
      is PartialResult.Success -> authCodeResult.result
    }

    // acquire token
    val requestScope = scope.withAddedSecrets(clientSecretOf(authInfo))
    val result = try {
      val (responseBody, mimeType, statusCode) = coroutineScope(
        HttpClientOAuth2HandlerAuthorizationCodeFlowInlinedAcquireTokenFromEndpointClosure(
          requestScope,
          authorizationCodeInfo.tokenUrl,
          authInfo,
          authCode,
          authorizationCodeInfo))
      // Parsing uses the plain scope, so the client secret is registered only for entries logged
      // while sending the request and handling its failure.
      handleTokenResponse(scope, responseBody to mimeType to statusCode)
    } catch (e: InternalHttpRequestExecutionException) {
      requestFailure(requestScope, e)
    } catch (e: UnsupportedResponseTypeException) {
      unsupportedResponseFailure(requestScope, e.mimeType)
    }


    // Failure and success are checked separately, and each logs its own usage status for the
    // authorization code grant.
    if (result.unwrapError() != null) {
      HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
        project,
        HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.AUTHORIZATION_CODE,
        HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.TOKEN_REQUEST_FAILED)
    }
    if (result.unwrap() != null) {
      HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
        project,
        HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.AUTHORIZATION_CODE,
        HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.SUCCESS)
    }

    return result.map(HttpClientOAuth2HandlerAuthorizationCodeFlowClosure3)
  }

  /**
   * Bodies of token endpoint calls follow this shape: bodyBlock fills the form parameters, the
   * closure sends them, and both failure exceptions return early as error results before
   * handleTokenResponse parses the response with the scope that lacks the client secret.
   */
  private suspend fun acquireTokenFromEndpoint(
    scope: LoggingScope,
    tokenUrl: String,
    authInfo: OAuth2Config,
    bodyBlock: MutableList<Pair<String, String>>.() -> Unit,
  ): PartialResult.ConcreteResult<TokenResponse, AuthFlowError> {
    val requestScope = scope.withAddedSecrets(clientSecretOf(authInfo))
    val (responseBody, mimeType, statusCode) = try {
      coroutineScope(HttpClientOAuth2HandlerAcquireTokenFromEndpointClosure4x1(requestScope, tokenUrl, authInfo, bodyBlock))
    } catch (e: InternalHttpRequestExecutionException) {
      return requestFailure(requestScope, e)
    } catch (e: UnsupportedResponseTypeException) {
      return unsupportedResponseFailure(requestScope, e.mimeType)
    }

    return handleTokenResponse(scope, responseBody to mimeType to statusCode)
  }

  /**
   * Thrown by the request closures when the response body is not text; mimeType carries the
   * response's content type into the message built by unsupportedResponseFailure.
   */
  internal class UnsupportedResponseTypeException(val mimeType: String) : RuntimeException()

  /**
   * Later duplicate keys overwrite earlier ones, unknown keys are ignored, and a non-numeric
   * expires_in or refresh_expires_in becomes null; without access_token the result is null.
   * Example: [(access_token, abc), (expires_in, 3600x)] gives TokenResponse(abc, null, null,
   * null).
   */
  private fun getTokenResponseFromParams(params: List<Pair<String?, String?>>): TokenResponse? {
    var accessToken: String? = null
    var refreshToken: String? = null
    var expiresIn: Long? = null
    var refreshExpiresIn: Long? = null
    params.forEach { (key, value) ->
      when (key) {
        "access_token" -> accessToken = value
        "refresh_token" -> refreshToken = value
        "expires_in" -> expiresIn = value?.toLongOrNull()
        "refresh_expires_in" -> refreshExpiresIn = value?.toLongOrNull()
      }
    }
    return accessToken?.let { TokenResponse(it, refreshToken, expiresIn, refreshExpiresIn) }
  }

  /**
   * The same scan is done for the error fields; the result is null unless error has a non-null
   * value, and a missing description or uri stays null.
   */
  private fun getErrorResponseFromParams(params: List<Pair<String?, String?>>): ErrorResponse? {
    var error: String? = null
    var errorDescription: String? = null
    var errorUri: String? = null
    params.forEach { (key, value) ->
      when (key) {
        "error" -> error = value
        "error_description" -> errorDescription = value
        "error_uri" -> errorUri = value
      }
    }
    return error?.let { ErrorResponse(it, errorDescription, errorUri) }
  }

  /**
   * Example: clientId app, no redirect URL, scope read and no state give the parameters
   * response_type=code, client_id=app, scope=read for buildUrl. Every outcome other than a
   * received code logs its own usage status and returns an error.
   */
  private suspend fun acquireAuthCodeFromBrowser(
    scope: LoggingScope,
    authInfo: OAuth2Config,
    authorizationCodeInfo: AuthorizationCode,
  ): PartialResult.ConcreteResult<String, AuthFlowError> {

    val parameters = mutableListOf(
      "response_type" to "code",
      "client_id" to authInfo.clientId,
    )
    authorizationCodeInfo.redirectUrl?.let {
      parameters.add("redirect_uri" to it)
    }
    authInfo.scope?.let {
      parameters.add("scope" to it)
    }
    authorizationCodeInfo.state?.let {
      parameters.add("state" to it)
    }
    val url = buildUrl(authorizationCodeInfo.authUrl, parameters)

    // Asks for code plus the standard error fields; each parameter's Boolean flag goes unchanged
    // to MyRequestHandler.
    when (val result = acquireParametersFromBrowser(scope,
                                                    authorizationCodeInfo.redirectUrl,
                                                    url,
                                                    mapOf("code" to false) + errorParameters)) {
      BrowsingResult.BrowserCanceled -> {
        HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
          project,
          HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.AUTHORIZATION_CODE,
          HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.BROWSER_CLOSED)
        return PartialResult.Error(AuthFlowError(RestClientBundle.message("http.client.auth.code.error.browser.closed")))
      }
      BrowsingResult.PageLoadingError -> {
        HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
          project,
          HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.AUTHORIZATION_CODE,
          HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.BROWSER_LOADING_PAGE_ERROR)
        return PartialResult.Error(AuthFlowError(RestClientBundle.message("http.client.auht.code.error.page.loading")))
      }
      is BrowsingResult.ParametersAcquired -> {
        // A code wins over any error fields; without one the parameters must carry error, or
        // error() throws IllegalStateException.
        val authCode = result.parameters["code"]
        if (authCode != null) {
          return authCode.toSuccess()
        } else {
          val errorResponse = getErrorResponseFromParams(result.parameters.toList()) ?: error("Cannot be here")
          // The error response is logged before it becomes the AuthFlowError result.
          scope.log(errorResponse.asLogEntry())
          HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
            project,
            HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.AUTHORIZATION_CODE,
            HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.BROWSER_PROTOCOL_ERROR)
          return errorResponse.asOauth2Error().toError()
        }
      }
    }
  }

  /**
   * A single browser round trip returns the access token in the redirect, with no token endpoint
   * request; here scope is added before redirect_uri, so parameter order differs from the code
   * flow.
   */
  private suspend fun implicitFlow(
    scope: LoggingScope,
    authInfo: OAuth2Config,
    implicitInfo: Implicit,
  ): PartialResult.ConcreteResult<HttpClientStoredAuthInfo.OAuth2, AuthFlowError> {

    val parameters = mutableListOf(
      "response_type" to "token",
      "client_id" to authInfo.clientId,
    )
    authInfo.scope?.let {
      parameters.add("scope" to it)
    }
    implicitInfo.redirectUrl?.let {
      parameters.add("redirect_uri" to it)
    }
    implicitInfo.state?.let {
      parameters.add("state" to it)
    }
    val url = buildUrl(implicitInfo.authUrl, parameters)

    // Expects access_token and expires_in plus the error fields, and passes # as
    // lookAtParametersAfter instead of the default ?.
    when (val result = acquireParametersFromBrowser(scope, implicitInfo.redirectUrl, url,
                                                    mapOf("access_token" to true, "expires_in" to false) + errorParameters,
                                                    "#")) {
      BrowsingResult.BrowserCanceled -> {
        HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
          project,
          HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.IMPLICIT,
          HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.BROWSER_CLOSED)
        return PartialResult.Error(AuthFlowError(RestClientBundle.message("http.client.auth.token.error.browser.closed")))
      }
      BrowsingResult.PageLoadingError -> {
        HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
          project,
          HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.IMPLICIT,
          HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.BROWSER_LOADING_PAGE_ERROR)
        return PartialResult.Error(AuthFlowError(RestClientBundle.message("http.client.auht.token.error.page.loading")))
      }
      is BrowsingResult.ParametersAcquired -> {
        // A missing or non-numeric expires_in is stored as null rather than failing the flow.
        val accessToken = result.parameters["access_token"]
        if (accessToken != null) {
          HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
            project,
            HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.IMPLICIT,
            HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.SUCCESS)
          // We cannot refresh implicit flow token, so there is no refresh token
          // expires_in is an optional parameter
          return HttpClientStoredAuthInfo.OAuth2(
            accessToken,
            null,
            result.parameters["expires_in"]?.toLongOrNull(),
            null,
          ).toSuccess()
        } else {
          // Without an access token the parameters must carry error, otherwise error() throws
          // IllegalStateException.
          val errorResponse = getErrorResponseFromParams(result.parameters.toList()) ?: error("Cannot be here")
          HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
            project,
            HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.IMPLICIT,
            HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.BROWSER_PROTOCOL_ERROR)
          return errorResponse.asOauth2Error().toError()
        }
      }
    }
  }

  /**
   * Username and password are registered as secrets for both request logging and response parsing,
   * and the client secret only for the request.
   */
  private suspend fun passwordAuthFlow(
    scope: LoggingScope,
    authInfo: OAuth2Config,
    usernamePasswordInfo: UsernamePassword,
  ): PartialResult.ConcreteResult<HttpClientStoredAuthInfo.OAuth2, AuthFlowError> {
    val credentialsScope = scope.withAddedSecrets(
      ReferencedSecret("username", usernamePasswordInfo.username),
      ReferencedSecret("password", usernamePasswordInfo.password),
    )
    val requestScope = credentialsScope.withAddedSecrets(clientSecretOf(authInfo))

    val result = try {
      // authInfo is passed twice, filling both the closure's authInfo and authConfig parameters.
      val (responseBody, mimeType, responseCode) = coroutineScope(
        HttpClientOAuth2HandlerPasswordAuthFlowLambdaInlinedAcquireTokenFromEndpointClosure33x1(
          requestScope,
          usernamePasswordInfo.tokenUrl,
          authInfo,
          usernamePasswordInfo,
          authInfo))
      handleTokenResponse(credentialsScope,
                          responseBody to mimeType to responseCode)
    } catch (e: InternalHttpRequestExecutionException) {
      requestFailure(requestScope, e)
    } catch (e: UnsupportedResponseTypeException) {
      unsupportedResponseFailure(requestScope, e.mimeType)
    }

    if (result.unwrap() != null) {
      HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
        project,
        HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.PASSWORD,
        HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.SUCCESS)

    }
    if (result.unwrapError() != null) {
      HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
        project,
        HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.PASSWORD,
        HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.TOKEN_REQUEST_FAILED)
    }

    return result.map(HttpClientOAuth2HandlerPasswordAuthFlowClosure2x4)
  }

  /**
   * Each standard OAuth2 error field gets the flag false, and both browser flows append this map
   * with +; no key overlaps code, access_token or expires_in, so none is overridden.
   */
  private val errorParameters: Map<String, Boolean> = mapOf("error" to false, "error_description" to false, "error_uri" to false)

  /**
   * With no user interaction, this flow makes one request to tokenUrl, with the client secret
   * registered only for request logging.
   */
  private suspend fun clientCredentialsFlow(scope: LoggingScope, authInfo: OAuth2Config, clientCredentialsInfo: ClientCredentials): PartialResult.ConcreteResult<HttpClientStoredAuthInfo.OAuth2, AuthFlowError> {
    val requestScope = scope.withAddedSecrets(clientSecretOf(authInfo))
    val result = try {
      val (responseBody, mimeType, responseCode) = coroutineScope(HttpClientOAuth2HandlerClientCredentialsFlowInlinedAcquireTokenFromEndpointClosure(requestScope, clientCredentialsInfo.tokenUrl, authInfo, authInfo))
      handleTokenResponse(scope, responseBody to mimeType to responseCode)
    } catch (e: InternalHttpRequestExecutionException) {
      requestFailure(requestScope, e)
    } catch (e: UnsupportedResponseTypeException) {
      unsupportedResponseFailure(requestScope, e.mimeType)
    }

    if (result.unwrap() != null) {
      HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
        project,
        HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.CLIENT_CREDENTIALS,
        HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.SUCCESS)

    }
    if (result.unwrapError() != null) {
      HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(
        project,
        HttpClientExecutionUsageCollector.OAuth2ExecutionTypes.CLIENT_CREDENTIALS,
        HttpClientExecutionUsageCollector.OAuth2ExecutionStatus.TOKEN_REQUEST_FAILED)
    }

    return result.map(HttpClientOAuth2HandlerClientCredentialsFlowClosure5)
  }

  /**
   * The shared browser and its handler lists serve one flow at a time, so a second flow suspends
   * at lock() until the first finishes.
   */
  private val browserLock = Mutex()

  /**
   * Two deferreds split the outcome: beforeBrowserAppearedResult is awaited for up to five seconds
   * before any dialog appears, and deferredResult carries the final answer.
   */
  private suspend fun acquireParametersFromBrowser(
    scope: LoggingScope,
    expectedRedirectUrl: String?,
    url: String,
    parametersDefinition: Map<String, Boolean>,
    lookAtParametersAfter: String = "?",
  ): BrowsingResult {
    // This Ref holder goes to both handlers and the dialog closure, so all of them see the same
    // dialog reference.
    val browserDialog = Ref.ObjectRef<DialogWrapper>()
    val beforeBrowserAppearedResult = CompletableDeferred<BrowsingResult?>()
    val deferredResult = CompletableDeferred<BrowsingResult>()
    val requestHandler = MyRequestHandler(expectedRedirectUrl,
                                          lookAtParametersAfter,
                                          parametersDefinition,
                                          scope,
                                          deferredResult,
                                          beforeBrowserAppearedResult, browserDialog)
    val loadHandler = MyLoadingHandler(beforeBrowserAppearedResult, deferredResult, scope, browserDialog)

    // Handlers are registered after the lock is taken and removed in finally before it is
    // released, so only the current flow's handlers are attached while it loads pages.
    browserLock.lock()
    browser.jbCefClient.addRequestHandler(requestHandler, browser.cefBrowser)
    browser.jbCefClient.addLoadHandler(loadHandler, browser.cefBrowser)
    try {
      browser.loadURL(url)
      // Example: a redirect answered within 5 seconds (5000 ms) gives a result with no dialog,
      // while a timeout yields null.
      val resultBeforeAppearance = withTimeoutOrNull(
        TimeUnit.SECONDS.toMillis(5),
        HttpClientOAuth2HandlerAcquireParametersFromBrowserResultBeforeAppearanceClosure(beforeBrowserAppearedResult))
      // Null means there was no early result, so the dialog is shown on the EDT; an early result
      // that is neither null nor PageLoadingError skips the dialog and falls through to await
      // deferredResult.
      if (resultBeforeAppearance == null) {
        // no result before the timeout, so the browser dialog is shown to the user
        val dialogClosedWithOk = withContext(Dispatchers.EDT,
                                             HttpClientOAuth2HandlerAcquireParametersFromBrowserDialogClosedWithOkClosure(browserDialog, this))
        // Closing the dialog any way other than OK logs the decline and cancels the flow.
        if (!dialogClosedWithOk) {
          scope.log(AuthFlowLogEntry.Browser.BrowserDeclined())
          return BrowsingResult.BrowserCanceled
        }
      }
      else if (resultBeforeAppearance is BrowsingResult.PageLoadingError) {
        return resultBeforeAppearance
      }
      // Only parameter names reach the debug log, never their values, which include codes and
      // tokens.
      return deferredResult.await().also {
        LOG.debug { "Received result from browser: ${(it as? BrowsingResult.ParametersAcquired)?.parameters?.keys ?: it}" }
      }
    }
    finally {
      // Cleanup runs on every exit, including the early returns and cancellation, leaving the
      // browser free for the next flow.
      browser.jbCefClient.removeRequestHandler(requestHandler, browser.cefBrowser)
      browser.jbCefClient.removeLoadHandler(loadHandler, browser.cefBrowser)
      browserLock.unlock()
    }
  }

  /**
   * The outcome of one browser round trip is the redirect's parameters, the user dismissing the
   * dialog, or a page that failed to load.
   */
  internal sealed interface BrowsingResult {
    data class ParametersAcquired(val parameters: Map<String, String>) : BrowsingResult
    data object BrowserCanceled : BrowsingResult
    data object PageLoadingError : BrowsingResult
  }

  /**
   * The browser is disposed by Disposer as a child of this service, not here.
   */
  override fun dispose() {

  }

  /**
   * The exception must carry a cause with a message, since !! throws otherwise; the request that
   * was sent is logged before the error.
   */
  private fun requestFailure(scope: LoggingScope, e: InternalHttpRequestExecutionException): PartialResult.ConcreteResult<TokenResponse, AuthFlowError> {
    val cause = e.cause!!

    scope.log(AuthFlowLogEntry.Request.RequestSent(e.request))
    val errorMessage = cause.message!!
    scope.log(AuthFlowLogEntry.Log.Error(errorMessage))
    return PartialResult.Error(AuthFlowError(errorMessage))
  }

  private fun unsupportedResponseFailure(scope: LoggingScope, mimeType: String): PartialResult.ConcreteResult<TokenResponse, AuthFlowError> {
    val errorMessage = RestClientBundle.message("http.client.auth.unsupported.mime.type", mimeType)
    scope.log(AuthFlowLogEntry.Log.Error(errorMessage))
    return PartialResult.Error(AuthFlowError(errorMessage))
  }

  /**
   * JSON is tried first as a TokenResponse and then as an ErrorResponse; form-urlencoded bodies
   * are read field by field, and any other type fails. mimeType must be non-null. The response
   * entry is logged last because its secrets come from the parsed result.
   */
  private fun handleTokenResponse(scope: LoggingScope, responseContentTypePair: Pair<Pair<CommonClientResponseBody.Text, String?>, Int>): PartialResult.ConcreteResult<TokenResponse, AuthFlowError> {
    val (responseBody, mimeType) = responseContentTypePair.first
    LOG.debug { "Received token endpoint response with status ${responseContentTypePair.second}" }
    val result = when {
      // A JacksonException from the TokenResponse attempt falls back to ErrorResponse, and a
      // second one gives the generic unsupported-response error; an error body that matches
      // ErrorResponse has its entry logged before the result is returned.
      isJsonMimeType(mimeType!!) -> {
        try {
          mapper.readValue(responseBody.content, HttpClientOAuth2HandlerAcquireTokenFromEndpointInlinedReadValueClosure()).also {
            LOG.debug { it.toString() }
          }.toSuccess()
        }
        catch (_: JacksonException) {
          try {
            mapper.readValue(responseBody.content, HttpClientOAuth2HandlerAcquireTokenFromEndpointInlinedReadValueClosure2()).also {
              scope.log(it.asLogEntry())
            }
              .asOauth2Error()
              .toError()
          }
          catch (_: JacksonException) {
            val errorMessage = RestClientBundle.message("http.client.auth.unsupported.response.error")
            scope.log(AuthFlowLogEntry.Log.Error(errorMessage))
            PartialResult.Error(AuthFlowError(errorMessage))
          }
        }
      }
      // Token fields win over error fields when both are present; a body with neither gets the
      // generic unsupported-response error.
      mimeType == "application/x-www-form-urlencoded" -> {
        val params = responseBody.content.parseFormUrlencodedBody()
        val tokenResponse = getTokenResponseFromParams(params)
        if (tokenResponse != null) {
          tokenResponse.toSuccess()
        }
        else {
          val error = getErrorResponseFromParams(params)
          if (error != null) {
            scope.log(error.asLogEntry())
            error.asOauth2Error()
              .toError()
          }
          else {
            val errorMessage = RestClientBundle.message("http.client.auth.unsupported.response.error")
            scope.log(AuthFlowLogEntry.Log.Error(errorMessage))
            PartialResult.Error(AuthFlowError(errorMessage))
          }
        }
      }
      else -> {
        LOG.warn("Unknown response mime type: $mimeType")
        val errorMessage = RestClientBundle.message("http.client.auth.unsupported.mime.type", mimeType)
        scope.log(AuthFlowLogEntry.Log.Error(errorMessage))
        PartialResult.Error(AuthFlowError(errorMessage))
      }
    }

    // When parsing succeeded, the access and refresh tokens are listed as this entry's secrets; on
    // failure listOfNotNull leaves the list empty.
    scope.log(AuthFlowLogEntry.withSecrets(
      AuthFlowLogEntry.Request.ResponseReceived(responseContentTypePair.second, responseBody.content, mimeType),
      listOfNotNull(result.unwrap()?.accessToken?.let { ReferencedSecret("access_token", it) },
                    result.unwrap()?.refreshToken?.let { ReferencedSecret("refresh_token", it) }),
    ))

    return result
  }

  /**
   * Null is returned when there is no client secret or the auth method is NONE, so
   * withAddedSecrets adds nothing. Example: secret s with BASIC gives
   * ReferencedSecret(client_secret, s), and with NONE gives null.
   */
  private fun clientSecretOf(authInfo: OAuth2Config): ReferencedSecret? {
    return authInfo.clientSecret
      ?.takeIf { authInfo.clientAuthMethod != ClientAuthentication.NONE }
      ?.let { ReferencedSecret("client_secret", it) }
  }

  /**
   * This builds a new scope over the same logEntries list whose secrets are the receiver's plus
   * the non-null arguments; the receiver keeps its narrower secret set for parsing.
   */
  private fun LoggingScope.withAddedSecrets(vararg secrets: ReferencedSecret?): LoggingScope {
    return LoggingScope(logEntries).also {
      it.currentSecrets = currentSecrets + secrets.filterNotNull()
    }
  }

  companion object {
    internal val LOG: Logger = logger<HttpClientOAuth2Handler>()

    /**
     * Looks up the project-level service declared by the annotation above.
     */
    fun getInstance(project: Project): HttpClientOAuth2Handler = project.service<HttpClientOAuth2Handler>()
  }
}
