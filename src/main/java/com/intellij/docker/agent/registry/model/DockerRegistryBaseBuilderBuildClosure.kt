/*
 * Adapts a builder into a registry by forwarding each member to it. addresses is a getter, so
 * every read sees the builder's current value rather than a copy taken at construction.
 */
package com.intellij.docker.agent.registry.model

/**
 * The registry a [DockerRegistryBase.Builder] describes.
 */
internal class DockerRegistryBaseBuilderBuildClosure<N, R, T>(private val builder: DockerRegistryBase.Builder<N, R, T>) : DockerRegistryBase<N, R, T>() {
  override val addresses: DockerRegistry.Addresses get() = builder.addresses

  override suspend fun authHeader(): String = builder.authHeader()

  override suspend fun doCheckCredentials() = builder.checkCredentials()

  /**
   * A fresh auth header is fetched for every namespaces request and passed to the builder's
   * request function.
   */
  override suspend fun request(): List<N> = builder.namespacesRequest(authHeader())

  /**
   * Each raw namespace gets a namespace builder bound to this registry; the builder's namespace
   * setup configures it before build.
   */
  override fun createNamespace(context: Context, rawNamespace: N): DockerRegistry.Namespace =
    DockerRegistryBase.Namespace.Builder<N, R, T>(context, this, rawNamespace).also { builder.myNamespaceSetup(it) }.build()
}
