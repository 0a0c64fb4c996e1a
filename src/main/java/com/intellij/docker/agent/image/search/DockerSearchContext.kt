/*
 * Holds a shared HTTP client and a lazily built, Kotlin-aware Jackson mapper. executeLater sends a
 * request asynchronously and passes 2xx responses to a caller-supplied mapper, failing the future
 * otherwise.
 */
package com.intellij.docker.agent.image.search

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.impl.DockerAgentApplicationBase
import java.io.IOException
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.concurrent.CompletableFuture
import kotlin.reflect.KClass

internal class DockerSearchContext(internal val client: HttpClient = HttpClient.newHttpClient()) {
  private val mapper: ObjectMapper by lazy {
    ObjectMapper().registerKotlinModule()
  }

  /**
   * Jackson throws on malformed JSON, so callers see an exception rather than null.
   */
  internal fun <T : Any> parseJSON(json: String, clazz: KClass<T>): T? = mapper.readValue(json, clazz.java)
  internal fun <T : Any> parseJSONResource(resourcePath: String, clazz: KClass<T>): T? {
    // Jackson parse errors extend IOException, so they are logged here and turn into null just as
    // read failures do.
    try {
      val url = DockerSearchContext::class.java.getResource(resourcePath)
      // A resource that is not found yields null without logging.
      if (url != null) {
        val json = url.readBytes().toString(Charsets.UTF_8)
        return parseJSON(json, clazz)
      }
    }
    catch (e: IOException) {
      DockerAgentApplicationBase.LOG.error("Can't read bundled resource: $resourcePath", e)
    }
    return null
  }

  internal fun <T> executeLater(request: HttpRequest, mapper: (HttpResponse<String>) -> T): CompletableFuture<T> {
    // The mapper runs as a completion stage, and an exception thrown there completes the returned
    // future exceptionally.
    return client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
      .thenApply { response ->
        val code = response.statusCode()
        if (code in 200..299) {
          mapper(response)
        }
        else {
          throw BadResponseException(code, response.request())
        }
      }
  }

  class BadResponseException(val code: Int, val request: HttpRequest) :
    IOException(DockerAgentBundle.message("DockerSearchContext.BadResponseException.message", code, request.uri()))
}
