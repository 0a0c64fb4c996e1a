/*
 * Wraps a docker-java client built from a DockerClientConfig and, in the companion, turns a
 * DockerAgentConfig into a validated client config. The usual sequence is to call
 * buildClientConfig with an API version and pass the result to the constructor. The constructor
 * uses the supplied HTTP transport, or builds an Apache one with a 10-second connect timeout when
 * none is given. close releases the wrapped client, and getDockerClient hands out that same
 * instance.
 */
package com.intellij.docker.agent.impl

import com.fasterxml.jackson.databind.ObjectMapper
import com.github.dockerjava.api.DockerClient
import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.github.dockerjava.core.LocalDirectorySSLConfig
import com.github.dockerjava.core.RemoteApiVersion
import com.github.dockerjava.core.util.CertificateUtils
import com.github.dockerjava.httpclient5.ApacheDockerHttpClient
import com.github.dockerjava.transport.DockerHttpClient
import com.github.dockerjava.transport.SSLConfig
import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.i18n.DockerAgentBundle
import java.io.IOException
import java.net.URI
import java.time.Duration
import kotlin.jvm.JvmStatic

class DockerClientExtImpl(config: DockerClientConfig, httpClient: DockerHttpClient?) : DockerAgentContext.DockerClientExt {
  /**
   * Kept as a private copy, so later changes to the config's mapper do not reach this instance.
   */
  private val myObjectMapper : ObjectMapper = config.objectMapper.copy()
  private val myDockerClient : DockerClient = DockerClientImpl.getInstance(config, httpClient ?: createApacheHttpClient(config))

  /**
   * Returns a new copy on every call, so a caller that configures its mapper does not affect the
   * stored one or other callers.
   */
  override fun getObjectMapper(): ObjectMapper = myObjectMapper.copy()

  override fun getDockerClient(): DockerClient = myDockerClient

  @Throws(IOException::class)
  override fun close() {
    this.myDockerClient.close()
  }

  companion object {
    /**
     * Host and SSL settings come straight from the config; only the connect timeout is fixed here.
     */
    private fun createApacheHttpClient(config: DockerClientConfig): DockerHttpClient {
      return ApacheDockerHttpClient.Builder()
        .dockerHost(config.dockerHost)
        .sslConfig(config.sslConfig)
        .connectionTimeout(Duration.ofSeconds(10))
        .build()
    }

    @JvmStatic
    @Throws(ApiTaskException::class)
    fun DockerAgentConfig.buildClientConfig(remoteApiVersion: RemoteApiVersion): DefaultDockerClientConfig {
      // If the library's default builder throws NullPointerException or IllegalArgumentException,
      // an empty builder is used instead, and the explicit settings below still apply.
      val builder: DefaultDockerClientConfig.Builder = try {
        DefaultDockerClientConfig.createDefaultConfigBuilder()
      } catch (e : NullPointerException) {
        DefaultDockerClientConfig.Builder()
      } catch (e : IllegalArgumentException) {
        DefaultDockerClientConfig.Builder()
      }

      val host = DockerAgentConfig.run { this@buildClientConfig.getDockerHost() }
      // URI.create throws IllegalArgumentException for a malformed host, so that case never
      // reaches the scheme check.
      val hostURI = URI.create(host)
      // A bare path such as /var/run/docker.sock has no scheme and is rejected here, before any
      // client is built.
      if (hostURI.scheme == null) throw ApiTaskException(DockerAgentBundle.message("DockerAgentImpl.docker.scheme.is.not.specified"))

      val config: DefaultDockerClientConfig = builder
        .withDockerHost(host)
        .withDockerTlsVerify(DockerAgentConfig.run { this@buildClientConfig.isTlsVerifyEnabled })
        .withDockerCertPath(this.certificatesPath)
        .withApiVersion(remoteApiVersion)
        .build()

      // Validation runs on the built config because the builder may have filled in a host or SSL
      // config that was not set explicitly.
      validateConfig(config)

      return config
    }

    @Throws(ApiTaskException::class)
    private fun validateConfig(config: DockerClientConfig) {
      // config can have no host -> DefaultDockerClientConfig.getDefaultHost
      // config can have no sslConfig -> "unix".equals(scheme) ? null : new LocalDirectorySSLConfig(dockerCertPath)
      val hostURI = config.dockerHost ?: throw ApiTaskException(DockerAgentBundle.message("DockerAgentImpl.docker.host.is.not.specified"))
      val scheme = hostURI.scheme
      val sslConfig : SSLConfig? = config.sslConfig
      // Certificate checks apply only to tcp hosts whose SSL config is directory based; unix
      // sockets and other SSL configs pass unchecked.
      if ("tcp" == scheme && sslConfig is LocalDirectorySSLConfig) {
        val certificatesPath = sslConfig.dockerCertPath ?: throw ApiTaskException(DockerAgentBundle.message("DockerAgentImpl.certificates.path.is.not.specified"))
        if (!CertificateUtils.verifyCertificatesExist(certificatesPath))
          throw ApiTaskException(DockerAgentBundle.message("DockerAgentImpl.cant.locate.certificate.files", certificatesPath))
      }
    }
  }
}
