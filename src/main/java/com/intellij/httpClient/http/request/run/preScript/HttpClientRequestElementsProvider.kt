/*
 * Exposes one HTTP request's URL, body and headers to pre-request scripts, plus lookups of
 * environment and session variables. The URL, body and headers come in two forms: raw, with no
 * variable substitution, and substituted through the given substitutor. Each value is computed
 * lazily from a smart PSI pointer inside a read action, so nothing is resolved until first asked.
 * A request element that no longer resolves yields null values or an empty header list.
 * Environment and session lookups only see real data when the substitutor is an
 * HttpRequestVariableSubstitutorImpl.
 */
package com.intellij.httpClient.http.request.run.preScript

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestUrlAccessor
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.getFullUrl
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.SmartPsiElementPointer
import java.util.function.Function

class HttpClientRequestElementsProvider(
  private val request: SmartPsiElementPointer<HttpRequest>,
  private val substitutor: HttpRequestVariableSubstitutor,
) {

  private val environment: HttpRequestEnvironment =
    (substitutor as? HttpRequestVariableSubstitutorImpl)?.environment ?: HttpRequestEnvironment.empty()

  private val sessionVariables: Function<String, String>? =
    (substitutor as? HttpRequestVariableSubstitutorImpl)?.sessionVariablesProvider

  fun getEnvironmentVariable(name: String): String? {
    return runReadAction { environment.getVariableValue(name) }
  }

  fun getSessionVariable(name: String): String? {
    // Returns null when the substitutor provided no session variables.
    return sessionVariables?.apply(name)
  }

  val rawBody: Lazy<String?> = lazy { calculateBody(HttpRequestVariableSubstitutor.withoutAnySubstitution()) }
  val substitutedBody: Lazy<String?> = lazy { calculateBody(substitutor) }

  /**
   * Returns null if the pointer no longer resolves or buildBody never passes text to
   * withTextToSend.
   */
  private fun calculateBody(substitutor: HttpRequestVariableSubstitutor): String? {
    return runReadAction {
      var providedRawTextValue: String? = null

      request.element?.let { request ->
        // Only captures the body text; the request itself is never built
        HttpRequestPsiConverter.buildBody(request, substitutor, object : RequestBuilder<Void, RequestBuilder.RequestFormBodyPart> {
          override fun withTextToSend(text: String) {
            providedRawTextValue = text
          }

          override fun build(): Void {
            throw IllegalStateException("Cannot be here")
          }
        })
      }

      providedRawTextValue
    }
  }

  val rawUrl: Lazy<String?> = lazy { calculateUrl(HttpRequestVariableSubstitutor.withoutAnySubstitution()) }
  val substitutedUrl: Lazy<String?> = lazy { calculateUrl(substitutor) }

  /**
   * Null when the element is gone or getFullUrl returns no accessor.
   */
  private fun calculateUrl(substitutor: HttpRequestVariableSubstitutor): String? {
    return runReadAction {
      val url: HttpRequestUrlAccessor? = request.element?.getFullUrl(substitutor)

      url?.toUrlString()
    }
  }


  val headers: Lazy<Headers> = lazy { Headers() }


  inner class Headers : Iterable<Headers.Header> {
    /**
     * The header list is collected once, when Headers is first created through the lazy property,
     * so later edits to the request are not reflected.
     */
    private val headers: List<Header> = buildList {
      runReadAction {
        (request.element?.headerFieldList ?: emptyList()).forEach { headerField ->
          add(Header(headerField.name) { substitutor -> headerField.getValue(substitutor) })
        }
      }
    }

    override fun iterator(): Iterator<Header> = headers.iterator()

    fun getHeader(name: String?): Headers.Header? {
      // Matching ignores case and the first of duplicate headers wins; a null name, or a header
      // whose own name is null, never matches.
      return name?.let { nullableName -> headers.firstOrNull { it.name?.lowercase() == nullableName.lowercase() } }
    }

    inner class Header(
      val name: String?,
      valueProvider: (HttpRequestVariableSubstitutor) -> String?,
    ) {
      /**
       * Each form is evaluated once on first access and cached; the provider reads the header
       * field again under its own read action.
       */
      val rawValue: Lazy<String?> = lazy {
        runReadAction {
          valueProvider(HttpRequestVariableSubstitutor.withoutAnySubstitution())
        }
      }

      val substitutedValue: Lazy<String?> = lazy {
        runReadAction {
          valueProvider(substitutor)
        }
      }
    }
  }
}
