/*
 * Supplies the request lexer with a per-lexer manager backed by the registered
 * RequestExecutionSupport executors. The manager remembers the executors picked by the last
 * accepted method, or, if none were picked, by the first scheme token seen. It then uses their
 * supported schemes to classify scheme tokens. reset clears that memory, so without it a previous
 * request's executors keep deciding scheme types.
 */
package com.intellij.httpClient.http.request.lexer

import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.http.request.psi.HttpRequestStubElements
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.IntellijInternalApi
import com.intellij.openapi.util.registry.Registry
import org.jetbrains.annotations.ApiStatus

@IntellijInternalApi
@ApiStatus.Internal
class HttpRequestLexerDistributionDetailsServiceImpl(private val fileVariablesAvailable: Boolean) : HttpRequestLexerDistributionDetailsService {
  /**
   * The no-argument constructor reads the file-variables flag from the registry once, when the
   * service is constructed.
   */
  constructor() : this(Registry.`is`("http.client.file.variables.available"))

  override fun provideExtensionsLexemesManager(): HttpClientExtensionLexemesManager =
    HttpClientExtensionLexemesManagerImpl(fileVariablesAvailable)


  /**
   * Null text is never a method. When the execution-support extension point exists, acceptance
   * follows the registered executors. Without it, only unit-test mode falls back to the nine
   * standard methods; in every other case the method is rejected.
   */
  override fun isAcceptedMethod(tokenText: String?): Boolean {
    tokenText ?: return false
    if (ApplicationManager.getApplication().extensionArea.hasExtensionPoint(RequestExecutionSupport.EP_NAME.name)) {
      return RequestExecutionSupport.allSupportedMethods().contains(tokenText)
    } else if (ApplicationManager.getApplication().isUnitTestMode) {
      return HttpClientExtensionLexemesDefaultManager.methods.contains(tokenText)
    }
    return false
  }

  override fun allSupportedMethods(): Collection<String> =
    RequestExecutionSupport.allSupportedMethods()

  override fun getDefaultScheme(method: String): String? {
    return RequestExecutionSupport.getDefaultScheme(method)
  }

  private class HttpClientExtensionLexemesManagerImpl(private val isFileVariablesAvailable: Boolean) : HttpClientExtensionLexemesManager {
    /**
     * Holds the executors chosen for the request being lexed. When empty, getSchemeType first
     * tries a lookup by scheme and then falls back to plain http/https matching.
     */
    private var currentExecutionSupport: List<RequestExecutionSupport<*>> = emptyList()

    override fun isFileVariablesAvailable(): Boolean = isFileVariablesAvailable

    override fun reset() {
      currentExecutionSupport = emptyList()
    }

    override fun isMethod(lexer: _HttpRequestFileLexer): Boolean {
      val method = lexer.yytext()
      // An accepted method replaces any executors remembered earlier, even when forMethod yields
      // an empty list.
      if (HttpRequestStubElements.isAcceptedMethod(method)) {
        currentExecutionSupport = RequestExecutionSupport.forMethod(method)
        return true
      }
      return false
    }

    /**
     * For example, if the method's executors support only "ws", then "ws" gives CUSTOM and "http"
     * gives NONE. If the executors support "http", then "http" gives HTTP.
     */
    override fun getSchemeType(lexer: _HttpRequestFileLexer): HttpClientExtensionLexemesManager.SchemeType {
      val strText = lexer.yytext()?.toString()
      tryFindAndRememberExecutorsForSchema(strText)

      return if (currentExecutionSupport.isNotEmpty()) {
        val destination = currentExecutionSupport.flatMapTo(destination = mutableSetOf()) { it.supportedSchemes }
        if (destination.contains(strText)) {
          HttpClientExtensionLexemesManager.httpScheme(strText) ?: HttpClientExtensionLexemesManager.SchemeType.CUSTOM
        }
        else {
          HttpClientExtensionLexemesManager.SchemeType.NONE
        }
      }
      else {
        HttpClientExtensionLexemesManager.httpScheme(strText) ?: HttpClientExtensionLexemesManager.SchemeType.NONE
      }
    }

    /**
     * Only fills an empty selection, so executors picked by the method take priority over those
     * found by scheme, and the first scheme lookup that finds executors sticks until reset.
     */
    private fun tryFindAndRememberExecutorsForSchema(schema: String?) {
      if (currentExecutionSupport.isEmpty() && schema != null) {
        currentExecutionSupport = RequestExecutionSupport.forSchema(schema)
      }
    }
  }
}
