/*
 * Answers image-reference completion by sending a typed prefix to one of four lookups. These are a
 * bundled list of library images read from two JSON resources, the Docker Hub v1 search, the Hub
 * v2 repository listing for a namespace, or the registry v2 tag list fetched with an OAuth bearer
 * token. Each search method returns a CompletableFuture of Result entries, and input it rejects
 * gets an already-completed empty list without any request. Bodies are parsed through the shared
 * DockerSearchContext, and onBadResponseCode maps a BadResponseException to an empty list.
 */
package com.intellij.docker.agent.image.search

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.intellij.docker.agent.util.addQueryParameter
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.net.URI
import java.net.URISyntaxException
import java.net.http.HttpRequest
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import org.jetbrains.annotations.TestOnly

/**
 * Implements image/namespace/tag search.
 */
class DockerSearch {
  private val context = DockerSearchContext()
  /**
   * Created on first tag lookup and given the same context, so token requests and searches share
   * one context.
   */
  private val oauth by lazy { DockerOauthHelper(context = context) }
  /**
   * The two bundled pages are parsed once, on first use. A page that parses to null adds no
   * entries rather than failing the list.
   */
  private val libraryImages by lazy {
    listOf(
      "/hub/docker-hub-library.page1.json",
      "/hub/docker-hub-library.page2.json",
    )
      .map { context.parseJSONResource(it, DockerHubRepository.SinglePage::class) }
      .flatMap { it?.results ?: emptyList() }
  }

  /**
   * Reading this getter forces the lazy parse, so tests can check the bundled entries directly.
   */
  @get:TestOnly
  internal val _libraryImages
    get() = libraryImages

  /**
   * The main entry point for search queries
   */
  fun searchForCompletions(prefix: String): CompletableFuture<List<Result>> {
    // The colon test comes before the slash test, so "user/app:1" lists tags of "user/app" while
    // "user/ap" lists repositories of "user". substringBeforeLast keeps everything before the last
    // separator, so "a/b/c" becomes "a/b", which the namespace lookup then rejects.
    return when {
      prefix.isEmpty() -> listLibraryImages()
      prefix.contains(":") -> listImageTags(prefix.substringBeforeLast(":"))
      prefix.contains("/") -> listRepositoriesInNamespace(prefix.substringBeforeLast("/"))
      else -> listImagesV1(prefix)
    }
  }

  /**
   * List all tags (aka versions) for the image with the given name.
   */
  @Suppress("StringLiteralDuplication")
  fun listImageTags(image: String): CompletableFuture<List<Result>> {
    // A name that still holds a colon, at sign or dollar, such as a full "nginx:1", is answered
    // with an empty list without contacting the registry.
    if (image.isEmpty() || image.contains("[:@\$]".toRegex())) return emptyListLater()
    // Unqualified names belong to the library namespace, so "nginx" becomes "library/nginx" before
    // the token request.
    val imageFqn = if (image.contains("/")) image else "$LIBRARY$image"
    return oauth.obtainTokenLater(imageFqn)
      .thenCompose { listImageTags(imageFqn, it.token) }
  }

  private fun listImageTags(imageFqn: String, oauthToken: String): CompletableFuture<List<Result>> {
    val uri = try {
      // A name that cannot form a valid URI, for example one with a space, ends the lookup with an
      // empty list.
      URI("https://registry-1.docker.io/v2/$imageFqn/tags/list")
    } catch (e: URISyntaxException) {
      return emptyListLater()
    }
    val request = HttpRequest.newBuilder()
      .uri(uri)
      .header("Accept", "application/json")
      .header("Authorization", "Bearer $oauthToken")
      .build()
    return onBadResponseCode(context.executeLater(request) {
      context.parseJSON(it.body(), TagListV2::class)
        ?.tags
        ?.map { tag -> Result(imageFqn.removePrefix(LIBRARY) + ":" + tag, null, Result.Kind.TAG) }
        ?: emptyList()
    }, { emptyList() })
  }

  /**
   * List images matching the given prefix.
   */
  fun listImagesV1(prefix: String?): CompletableFuture<List<Result>> {
    when {
      prefix.isNullOrEmpty() -> return listLibraryImages()
      // A one-character prefix is filtered locally against the bundled list; "n" keeps only
      // entries whose lookup text starts with "n".
      prefix.length < 2 -> return listLibraryImages().thenApply { images -> images.filter { it.lookupText.startsWith(prefix) } }
    }
    // The query asks the v1 search for at most 100 results in one page.
    var uri = URI("https://registry.hub.docker.com/v1/search").addQueryParameter("q", prefix)
    uri = uri.addQueryParameter("n", "100")
    return onBadResponseCode(context.executeLater(request(uri)) {
      context.parseJSON(it.body(), SearchResultV1.SinglePage::class)
        ?.results
        ?.map(SearchResultV1::toDockerSearchResult)
      ?: emptyList()
    }, { emptyList() })
  }

  /**
   * Return true if the given image tag is indeed in the library and considered official. These are the images that
   * wouldn't need any registry or namespace to be referenced in a docker image fully qualified name.
   */
  fun isOfficialLibraryImage(tag: String): Boolean =
    if (!tag.contains("/")) libraryImages.any { it.isDefaultNamespace && it.name == tag } else false

  /**
   * List all images in the default docker registry (docker.io/library). Those images are all considered official.
   */
  private fun listLibraryImages() =
    CompletableFuture.completedFuture(libraryImages.map { it.toDockerSearchResult() })

  /**
   * List all images in the given docker registry namespace.
   */
  fun listRepositoriesInNamespace(account: String): CompletableFuture<List<Result>> {
    if (account.isEmpty()) return emptyListLater()
    // One trailing slash is dropped, so "user/" becomes "user"; any slash still left means a
    // nested path and yields an empty list.
    val namespace = account.removeSuffix("/")
    if (namespace.any { it == '/' || it == '$' }) return emptyListLater()
    val url = try {
      URI("https://hub.docker.com/v2/repositories/$namespace").addQueryParameter("page_size", "200")
    } catch (e: URISyntaxException) {
      return emptyListLater()
    }
    return onBadResponseCode(context.executeLater(request(url)) {
      context.parseJSON(it.body(), DockerHubRepository.SinglePage::class)
        ?.results
        ?.map { repo -> repo.toDockerSearchResult() }
      ?: emptyList()
    }, { emptyList() })
  }

  data class Result(
    val lookupText: String,
    val description: String?,
    val kind: Kind,
  ) {
    enum class Kind {
      NAMESPACE, IMAGE, TAG
    }

    companion object {
      const val DEFAULT_NAMESPACE = "library"
    }
  }

  /**
   * API version 2 used to retrieve tags for the given image.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  private class TagListV2 {
    @JsonProperty(value = "name")
    var name: String? = null
    @JsonProperty(value = "tags")
    var tags: List<String>? = null
  }

  /**
   * A single entry of the API version 1 search results.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  private class SearchResultV1 {
    @JsonProperty(value = "name")
    var name: String? = null
    @JsonProperty(value = "star_count")
    var starCount: Int = 0
    @JsonProperty(value = "is_official")
    var isOfficial: Boolean = false
    @JsonProperty(value = "is_trusted")
    var isTrusted: Boolean = false
    @JsonProperty(value = "description")
    var description: String? = null

    /**
     * A missing name becomes empty lookup text, so every entry still yields a Result.
     */
    fun toDockerSearchResult(): Result = Result(name ?: "", description, Result.Kind.IMAGE)

    /**
     * A single page of the API version 1 search results.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class SinglePage {
      @JsonProperty(value = "num_pages")
      var pagesCount = 0
      @JsonProperty(value = "num_results")
      var totalCount = 0
      @JsonProperty(value = "page")
      var page = 0
      @JsonProperty(value = "page_size")
      var pageSize = 0
      @JsonProperty(value = "query")
      var query: String? = null
      @JsonProperty(value = "results")
      var results: List<SearchResultV1>? = null
    }
  }

  companion object {
    private const val LIBRARY = "library/"
    private val LOG: Logger by lazy { LoggerFactory.getLogger(DockerSearch::class.java) }
    /**
     * Returns an already-completed future, so callers chain on it the same way as on a real
     * request.
     */
    private fun <R> emptyListLater() = CompletableFuture.completedFuture(emptyList<R>())
    private fun request(uri: URI) = HttpRequest.newBuilder(uri).build()!!
    /**
     * The cause is unwrapped from CompletionException before matching. A bad response is logged at
     * debug level and replaced by the fallback value. An Error is rethrown, and any other failure
     * is rethrown inside a CompletionException, so the returned future still fails.
     */
    private fun <T> onBadResponseCode(future: CompletableFuture<T>, onBadResponseValue: () -> T): CompletableFuture<T> {
      return future.exceptionally { ex ->
        when (val cause = if (ex is CompletionException) ex.cause else ex) {
          is DockerSearchContext.BadResponseException -> {
            LOG.debug(ex.message, ex)
            onBadResponseValue()
          }
          is Error -> throw ex
          else -> throw (ex as? CompletionException) ?: CompletionException(ex)
        }
      }
    }
  }
}
