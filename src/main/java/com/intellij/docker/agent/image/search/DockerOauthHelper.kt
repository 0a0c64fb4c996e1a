/*
 * Requests a pull-scoped token from the Docker auth endpoint, with optional Basic credentials, and
 * parses the JSON reply into OauthToken asynchronously through DockerSearchContext.
 */
package com.intellij.docker.agent.image.search

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.docker.agent.util.addQueryParameter
import java.net.URI
import java.net.http.HttpRequest
import java.util.Base64
import java.util.concurrent.CompletableFuture

internal class DockerOauthHelper(
  basicAuthBytes: ByteArray? = null,
  private val context: DockerSearchContext = DockerSearchContext()
) {
  /**
   * The credentials are Base64-encoded once, at construction, and reused for every request.
   */
  private val basicAuth: String? = basicAuthBytes?.let { Base64.getEncoder().encodeToString(it) }

  @Suppress("SameParameterValue")
  internal fun obtainTokenLater(
    repository: String,
    service: String = "registry.docker.io"
  ): CompletableFuture<OauthToken> {
    // Example: "ubuntu" becomes "library/ubuntu", so the scope reads
    // "repository:library/ubuntu:pull"; "me/app" is kept as it is.
    val repoFQN = if ("/" in repository) repository else "library/$repository"
    val url = URI("https://auth.docker.io/token")
      .addQueryParameter("scope", "repository:$repoFQN:pull")
      .addQueryParameter(name = "service", value = service)

    val requestBuilder = HttpRequest.newBuilder(url)
    val builder = if (basicAuth != null) requestBuilder.header("Authorization", "Basic $basicAuth") else requestBuilder
    val request = builder.build()

    // A non-2xx status fails the future inside executeLater, and a body that parses to null fails
    // it with the body text in the message.
    return context.executeLater(request) { response ->
      val body = response.body()
      context.parseJSON(body, OauthToken::class) ?: throw NullPointerException("Can't parse token response: $body")
    }
  }

  //Example:
  //{
  //  "access_token":"<access-token>",
  //  "token":"<token>",
  //  "expires_in":300,
  //  "issued_at":"2019-05-12T16:01:45.614204565Z"
  //}
  @JsonIgnoreProperties(ignoreUnknown = true)
  internal class OauthToken {
    @JsonProperty("token")
    var token: String = ""

    @JsonProperty("access_token")
    var accessToken: String = ""

    @JsonProperty("issued_at")
    var issuedAt: String? = null

    @JsonProperty("expires_in")
    var expiresIn = 0
  }
}
