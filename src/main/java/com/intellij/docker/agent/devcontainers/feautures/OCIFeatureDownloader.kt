/*
 * Downloads a devcontainer feature from an OCI registry: it fetches the image manifest, downloads
 * the blob named by the manifest's first layer, saves it as a .tar file and passes it to
 * extractFeature. Both requests go through downloadEnsureAuth. It first tries a plain GET, and if
 * that fails with a WWW-Authenticate header it gets a Bearer token from the advertised realm,
 * stores it on the proxy and retries once. Most failures are reported through proxy.error and
 * returned as null.
 */
package com.intellij.docker.agent.devcontainers.feautures

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.intellij.docker.agent.i18n.DockerAgentBundle
import java.nio.file.Path

internal class OCIFeatureDownloader(feature: DevcontainerFeature, workingDir: Path, proxy: DevcontainerDataExchangeProxy) : DevcontainerFeatureDownloader(feature, workingDir, proxy) {
  override suspend fun downloadAndExtract(): Path? {
    // The manifest must be fetched first because it supplies the layer digest that forms the blob
    // URL.
    val manifest = downloadManifest() ?: run {
      proxy.error(DockerAgentBundle.message("devcontainers.feature.can.not.get.manifest", feature.ref.id))
      return null
    }
    val tarPath = downloadFeatureTar(feature, manifest) ?: return null
    return extractFeature(feature, tarPath, proxy)
  }

  private suspend fun downloadManifest(): DevcontainerFeature.Manifest? {
    proxy.message(DockerAgentBundle.message("devcontainer.features.downloading.manifest", feature.ref.id))
    val manifestUrl = "https://${feature.ref.registry}/v2/${feature.ref.namespace}/${feature.ref.id}/manifests/${feature.ref.tag}"
    val result = downloadEnsureAuth(manifestUrl) ?: return null
    return parseManifest(result)
  }

  private suspend fun downloadEnsureAuth(sourceUrl: String): String? {
    // runCatching keeps the exception so that the response headers it carries can decide whether
    // to authenticate.
    val firstAttempt = runCatching {
      proxy.httpGet(sourceUrl, headers = proxy.withDefaultHeaders(mapOf("accept" to "application/vnd.oci.image.manifest.v1+json")))
    }
    if (firstAttempt.isSuccess) {
      return firstAttempt.getOrNull()
    }
    // If the failure carries no headers, the download is abandoned without a retry.
    val responseHeaders = proxy.headersFromThrowable(firstAttempt.exceptionOrNull()!!) ?: return null
    // Both spellings are tried because the header map lookup may be case-sensitive.
    val auth = responseHeaders["WWW-Authenticate"] ?: responseHeaders["WWW-Authenticate".lowercase()] ?: run {
      proxy.error(DockerAgentBundle.message("devcontainer.features.server.did.not.provide.authentication.method"))
      return null
    }
    val authInfo = parseAuthData(auth) ?: return null
    // Only Bearer is handled; another method, incomplete Bearer parameters or a missing token all
    // end in the unknown-method error below.
    val authHeader = if (authInfo.method == "Bearer") {
      val bearerAuth = BearerAuthInfo.parse(authInfo.params)
      if (bearerAuth != null) {
        // With realm R, service S and scope P, the token request is R?service=S&scope=P.
        val url = "${bearerAuth.realm}?service=${bearerAuth.service}&scope=${bearerAuth.scope}"
        val tokenJson = proxy.httpGet(url, headers = proxy.withDefaultHeaders())
        tokenJson?.let { extractToken(it) }?.let { "Bearer $it" }
      }
      else {
        null
      }
    }
    else {
      null
    } ?: run {
      proxy.error(DockerAgentBundle.message("devcontainer.features.unknown.authentication.method"))
      return null
    }
    // The header is stored on the proxy before the second GET, which builds its headers the same
    // way as the first.
    proxy.setAuthHeader(authHeader)
    // There is exactly one retry, so a second failure returns null.
    val secondAttempt = runCatching {
      proxy.httpGet(sourceUrl, headers = proxy.withDefaultHeaders(mapOf("accept" to "application/vnd.oci.image.manifest.v1+json")))
    }
    if (secondAttempt.isFailure) {
      proxy.error(DockerAgentBundle.message("devcontainer.features.cannot.retrieve.manifest"))
      return null
    }
    return secondAttempt.getOrNull()
  }

  private fun extractToken(json: String): String? {
    val mapper = ObjectMapper()
    val node: JsonNode = mapper.readTree(json)
    val token = node["token"] ?: run {
      proxy.error(DockerAgentBundle.message("devcontainer.features.missing.token", json))
      return null
    }
    return token.textValue().trim('"')
  }

  private data class AuthInfo(val method: String, val params: String)

  private fun parseAuthData(auth: String): AuthInfo? {
    /**
     * Splits at the first space, so "Bearer realm=..." yields method "Bearer" and everything after
     * the space as params.
     */
    val spacePos = auth.indexOf(' ')
    if (spacePos < 0) {
      proxy.error(DockerAgentBundle.message("devcontainer.features.missing.authentication.data"))
      return null
    }
    return AuthInfo(auth.substring(0, spacePos), auth.substring(spacePos + 1))
  }

  private data class BearerAuthInfo(val realm: String, val service: String, val scope: String) {
    companion object {
      fun parse(params: String): BearerAuthInfo? {
        // realm="https://ghcr.io/token",service="ghcr.io",scope="repository:devcontainers/features/common-utils:pull"
        val chunks = params.split(",")
        var realm: String? = null
        var service: String? = null
        var scope: String? = null
        for (chunk in chunks) {
          val data = chunk.trim()
          val eqPos = data.indexOf("=")
          if (eqPos < 0)
            return null
          val name = data.take(eqPos)
          // Quotes are stripped only when the value both starts and ends with one.
          val value = data.drop(eqPos + 1).removeSurrounding("\"")
          // Unknown keys are ignored, and for a repeated key the last value wins.
          when (name) {
            "service" -> service = value
            "realm" -> realm = value
            "scope" -> scope = value
          }
        }
        // All three of realm, service and scope are required, otherwise null is returned.
        if (realm != null && service != null && scope != null)
          return BearerAuthInfo(realm, service, scope)
        return null
      }
    }
  }

  private fun parseManifest(jsonData: String): DevcontainerFeature.Manifest {
    // Malformed JSON makes readValue throw rather than return null.
    return jsonMapper.readValue<DevcontainerFeature.Manifest>(jsonData)
  }

  private suspend fun downloadFeatureTar(feature: DevcontainerFeature, manifest: DevcontainerFeature.Manifest): Path? {
    // Only the first layer is used, and an empty layers list throws here.
    val layerDigest = manifest.layers[0].digest
    val blobUrl = "https://${feature.ref.registry}/v2/${feature.ref.namespace}/${feature.ref.id}/blobs/$layerDigest"
    val result = downloadEnsureAuth(blobUrl) ?: run {
      proxy.error(DockerAgentBundle.message("devcontainer.features.failed.to.download.tar.file.from.0", blobUrl))
      return null
    }
    // The text response is written out as its UTF-8 bytes before extraction.
    return saveToTempFile(result.toByteArray(Charsets.UTF_8), feature, ".tar")
  }
}
