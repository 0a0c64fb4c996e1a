/*
 * Models a container registry as a lazily loaded tree of namespaces, their repositories and each
 * repository's tags, where N, R and T are the raw element types at each level. Each level's getter
 * awaits its suspend request and maps every raw element to a model object through its create
 * method. The nested Builders hold DSL lambdas; each Builder's build produces an anonymous
 * subclass whose request and create methods call those lambdas. Credential checks delegate to the
 * subclass and turn a wrapped HTTP 401 into a localized error.
 */
package com.intellij.docker.agent.registry.model

import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.util.HttpRequestExecutor
import com.intellij.docker.agent.util.initOnce
import com.intellij.docker.agent.util.initOnceOrNull

abstract class DockerRegistryBase<N, R, T> : DockerRegistry {

  protected abstract suspend fun authHeader(): String

  /**
   * authHeader() runs inside the map, once for each raw namespace, so three namespaces mean three
   * calls and three separate Context objects.
   */
  override suspend fun getNamespaces(): List<DockerRegistry.Namespace> =
    request().map { createNamespace(Context(authHeader()), it) }

  /**
   * If the credentials are wrong, this method must fail.
   */
  protected abstract suspend fun doCheckCredentials()

  override suspend fun checkCredentials(userdata: DockerRegistry.Userdata) {
    try {
      doCheckCredentials()
    }
    catch (ex: Throwable) {
      // Only the immediate cause is inspected, so a RequestException must arrive wrapped one level
      // deep to be recognized.
      val cause = ex.cause
      if (cause is HttpRequestExecutor.RequestException) {
        if (cause.httpResponse.status.value == 401) {
          // Any other failure, including other HTTP statuses, falls through and is rethrown
          // unchanged.
          throw RuntimeException(DockerAgentBundle.message("DockerRegistryProvider.error.incorrect.credentials"))
        }
      }
      throw ex
    }
  }

  /**
   * Carries the auth header obtained when a namespace was created down to its repositories and
   * their builders.
   */
  data class Context(val authHeader: String)

  @DockerRegistryDsl
  class Builder<N, R, T>(internal val addresses: DockerRegistry.Addresses) {
    /**
     * The lambda receives the auth header value as its argument and returns the raw namespaces.
     */
    var namespacesRequest: suspend (authHeaderField: String) -> List<N> by initOnce()

    var authHeader: suspend () -> String by initOnce()

    var checkCredentials: suspend () -> Unit by initOnce()

    var label: (() -> String)? by initOnceOrNull()

    /**
     * The private setter means only namespace() assigns this lambda; it is later run against a
     * Namespace.Builder for each raw namespace.
     */
    internal var myNamespaceSetup: (Namespace.Builder<N, R, T>).() -> Unit by initOnce()
      private set

    @DockerRegistryDsl
    fun namespace(setup: (Namespace.Builder<N, R, T>).() -> Unit) {
      myNamespaceSetup = setup
    }

    fun build(): DockerRegistryBase<N, R, T> = DockerRegistryBaseBuilderBuildClosure(this)
  }

  abstract suspend fun request(): List<N>

  abstract fun createNamespace(context: Context, rawNamespace: N): DockerRegistry.Namespace

  abstract class Namespace<N, R>(val context: Context, val raw: N) : DockerRegistry.Namespace {
    /**
     * Label defaults to name, so a subclass that overrides only name also changes its label.
     */
    override val label: String get() = name

    override suspend fun getRepositories(): List<DockerRegistry.Repository> = request().map { createRepository(it) }

    abstract suspend fun request(): List<R>

    abstract fun createRepository(rawRepository: R): DockerRegistry.Repository

    @DockerRegistryDsl
    class Builder<N, R, T>(val context: Context, val registry: DockerRegistry, val namespace: N) {
      var repositoriesRequest: suspend () -> List<R> by initOnce()

      var label: (() -> String)? by initOnceOrNull()

      private var myRepositorySetup: (Repository.Builder<N, R, T>).() -> Unit by initOnce()

      @DockerRegistryDsl
      fun repository(setup: (Repository.Builder<N, R, T>).() -> Unit) {
        myRepositorySetup = setup
      }

      fun build(): Namespace<N, R> = object : Namespace<N, R>(context, namespace) {
        override val registry = this@Builder.registry
        // The label is computed once when the object is built; without a label lambda, a raw
        // namespace whose toString is "library" gets the label "library".
        override val label = this@Builder.label?.invoke() ?: super.label
        override val name get() = this@Builder.namespace.toString()
        override suspend fun request(): List<R> = this@Builder.repositoriesRequest()
        override fun createRepository(rawRepository: R): DockerRegistry.Repository =
          Repository.Builder<N, R, T>(context, this, rawRepository).also { this@Builder.myRepositorySetup(it) }.build()
      }
    }

    abstract class Repository<N, R, T>(val context: Context, override val namespace: Namespace<N, R>, val raw: R) : DockerRegistry.Repository {

      override val label: String get() = name

      override suspend fun getTags(): List<DockerRegistry.Tag> = request().map { createTag(it) }

      abstract suspend fun request(): List<T>

      abstract fun createTag(rawTag: T): DockerRegistry.Tag

      @DockerRegistryDsl
      class Builder<N, R, T>(val context: Context, val namespace: Namespace<N, R>, val repository: R) {
        var tagsRequest: suspend () -> List<T> by initOnce()

        var label: (() -> String)? by initOnceOrNull()

        fun build(): Repository<N, R, T> = object : Repository<N, R, T>(context, namespace, repository) {
          // This label is also fixed at build time, falling back to the raw repository's toString
          // through name.
          override val label = this@Builder.label?.invoke() ?: super.label
          override val name get() = this@Builder.repository.toString()
          override suspend fun request(): List<T> = this@Builder.tagsRequest()
          // Both label and name of a tag come from the raw tag's toString.
          override fun createTag(rawTag: T): DockerRegistry.Tag = Tag(rawTag.toString(), rawTag.toString(), this)
        }
      }

      class Tag(
        override val label: String,
        override val name: String,
        override val repository: DockerRegistry.Repository
      ) : DockerRegistry.Tag
    }
  }
}
