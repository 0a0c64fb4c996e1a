/*
 * Gives devcontainer feature code one place to report progress and fetch HTTP resources. Output
 * goes through OutputHandler implementations, and currOutputHandler picks them from the coroutine
 * context: log only, or log plus terminal when a tty printer is present. RemoteProxy is the
 * concrete proxy: text GETs go to HttpRequestExecutor, binary GETs use a short-lived Ktor client,
 * and non-OK statuses are reported through its handler. withDefaultHeaders merges the value stored
 * by setAuthHeader and a default user agent into caller headers, so setAuthHeader must run first
 * for the auth value to appear.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.intellij.docker.agent.DockerAgentDeployment
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.util.HttpRequestExecutor
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.readBytes
import io.ktor.http.Headers
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.util.toUpperCasePreservingASCIIRules
import org.jetbrains.annotations.Nls
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlin.coroutines.CoroutineContext

abstract class DevcontainerDataExchangeProxy {

  interface OutputHandler {

    fun message(s: String)

    fun error(s: String)
  }

  /**
   * Routes output to system logs only.
   */
  class LoggingHandler : OutputHandler {

    override fun message(s: String) {
      logger.info(s)
    }

    override fun error(s: String) {
      logger.warn(s)
    }
  }

  /**
   * Sends all output to a docker pipe.
   */
  class TerminalOutputHandler(val pipe: DockerTerminalPipe.WithTty) : OutputHandler {

    override fun message(s: String) {
      pipe.printlnSystem(s)
    }

    override fun error(s: String) {
      pipe.printlnError(s)
    }
  }

  /**
   * Send output to the multiple output handlers.
   */
  class CombinedHandler(private vararg val outputs: OutputHandler) : OutputHandler {

    override fun message(@Nls s: String) {
      for (output in outputs) {
        output.message(s)
      }
    }

    override fun error(@Nls s: String) {
      for (output in outputs) {
        output.error(s)
      }
    }
  }

  abstract fun message(s: String)

  abstract fun error(s: String)

  abstract suspend fun httpGet(url: String, headers: Map<String, String> = mapOf()): String?

  abstract suspend fun httpGetBin(url: String, headers: Map<String, String> = mapOf()): ByteArray?

  /**
   * Returns headers for particular error
   */
  abstract fun headersFromThrowable(t: Throwable?): Headers?

  private var authHeader: String? = null

  /**
   * Later calls overwrite the stored value; withDefaultHeaders adds it only when the caller
   * supplied no authorization key.
   */
  fun setAuthHeader(authHeader: String) {
    this.authHeader = authHeader
  }

  companion object {

    val logger: Logger = LoggerFactory.getLogger(DevcontainerFeature::class.java)

    const val WWW_AUTH_HEADER = "WWW-Authenticate"

    const val REQ_AUTH_HEADER = "authorization"

    const val REQ_USER_AGENT = "user-agent"

    /**
     * User agent sent with http requests by default.
     */
    const val USER_AGENT_DEV_CONTAINER = "devcontainer"

    /**
     * Builds new handler instances on each access; when a pipe exists, every line reaches both the
     * log and the terminal.
     */
    val CoroutineContext.currOutputHandler: OutputHandler get() {
      val currPipe = this.currPipe
      return if (currPipe != null) CombinedHandler(LoggingHandler(), TerminalOutputHandler(currPipe))
      else LoggingHandler()
    }

    /**
     * Null when the context holds no DeployTtyPrinterKey element, which makes currOutputHandler
     * fall back to logging only.
     */
    val CoroutineContext.currPipe: DockerTerminalPipe.WithTty? get() {
      val printer = this[DockerAgentDeployment.DeployTtyPrinterKey]
      return printer?.pipe
    }
  }

  /**
   * Returns a directory path for local caching.
   */
  abstract val cachePath: String

  /**
   * Clean up the proxy resources.
   */
  open fun cleanup() {}

  /**
   * Caller values win because defaults are added only for absent keys, and the lookup is
   * case-sensitive. For example, {} with authHeader "Bearer t" yields {authorization=Bearer t,
   * user-agent=devcontainer}, while an input key "Authorization" leaves "authorization" to be
   * added as well.
   */
  fun withDefaultHeaders(headers: Map<String, String> = mapOf()): Map<String, String> {
    val result = headers.toMutableMap()
    if (!result.containsKey(REQ_AUTH_HEADER)) {
      authHeader?.let { result[REQ_AUTH_HEADER] = it }
    }
    if (!result.containsKey(REQ_USER_AGENT)) {
      result[REQ_USER_AGENT] = USER_AGENT_DEV_CONTAINER
    }
    return result
  }

  /**
   * Performs http requests and forwards output to the given handler.
   */
  class RemoteProxy(val out: OutputHandler) : DevcontainerDataExchangeProxy() {

    private companion object {
      @Deprecated("removed in the SSH proxy dc cli implementation")
      const val WIN_LOCAL_APP_DATA_ENV = "LOCALAPPDATA"

      @Deprecated("removed in the SSH proxy dc cli implementation")
      const val WIN_LOCAL_APP_DATA_REL_PATH = "JetBrains\\DevContainers\\Cache"

      @Deprecated("removed in the SSH proxy dc cli implementation")
      const val DEFAULT_CACHE_DIR = ".cache/JetBrains/DevContainers"
    }

    private val httpReq = HttpRequestExecutor()

    override fun message(@Nls s: String) {
      out.message(s)
    }

    override fun error(@Nls s: String) {
      out.error(s)
    }

    override suspend fun httpGet(url: String, headers: Map<String, String>): String? {
      return httpReq.httpGet(url, headers)
    }

    override suspend fun httpGetBin(url: String, headers: Map<String, String>): ByteArray? {
      // A new client per call is closed in the finally block, including when the request or body
      // read throws.
      val client = HttpClient()
      try {
        val request = HttpRequestBuilder().apply {
          url(url)
          headers.forEach {
            // Each header entry is appended as an HTTP request header; no default user agent is
            // added here.
            this.headers.append(it.key, it.value)
          }
          method = HttpMethod.Get
        }

        val response = HttpStatement(request, client).execute()

        // Only status 200 returns the body bytes. Any other status, such as 404 or even 204, is
        // reported as an error through out and yields null.
        val text = when (response.status) {
          HttpStatusCode.OK -> {
            response.readBytes()
          }
          else -> {
            error(DockerAgentBundle.message("devcontainer.features.http.request.failed", response.status.value))
            null
          }
        }
        return text
      }
      finally {
        client.close()
      }
    }

    /**
     * Only RequestException carries a response, so null or any other throwable gives null headers.
     */
    override fun headersFromThrowable(t: Throwable?):  Headers? {
      return when (t) {
        is HttpRequestExecutor.RequestException -> t.httpResponse.headers
        else -> null
      }
    }

    /**
     * Matches any os.name starting with "windows" in any case; the !! throws if the property is
     * unset.
     */
    private fun isWindows() = System.getProperty("os.name")!!.toUpperCasePreservingASCIIRules().startsWith("WINDOWS")

    /**
     * Recomputed on each access. On Windows, LOCALAPPDATA is tried first; otherwise user.home is
     * used, e.g. /home/u gives /home/u/.cache/JetBrains/DevContainers. The final branch returns a
     * relative path.
     */
    override val cachePath: String
      get() {
        if (isWindows()) {
          val appDataDir = System.getenv(WIN_LOCAL_APP_DATA_ENV)
          if (appDataDir != null) {
            return "${appDataDir}\\${WIN_LOCAL_APP_DATA_REL_PATH}"
          }
        }
        val userHome = System.getProperty("user.home")
        if (userHome != null) {
          return "${userHome}/${DEFAULT_CACHE_DIR}"
        }
        return "var/${DEFAULT_CACHE_DIR}"
      }
  }
}
