// Stand-in for the microservices plug-in's UrlPathContext: where a URL declaration sits in URL space, as the resolve requests that
// lead to it (schemes, authorities, the paths above it), with its methods and content types.
package com.intellij.microservices.url.references

import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest

class UrlPathContext(
  val resolveRequests: List<UrlResolveRequest>,
  val isDeclaration: Boolean = false,
  val methods: Set<String> = emptySet(),
  val contentTypes: Set<String> = emptySet(),
) {
  /** No request leads to the place. */
  val isEmpty: Boolean
    get() = resolveRequests.isEmpty()

  /** The schemes the requests hint at. */
  val schemes: List<String>
    get() = resolveRequests.mapNotNull { it.schemeHint }.distinct()

  fun withDeclarationFlag(isDeclaration: Boolean): UrlPathContext = UrlPathContext(resolveRequests, isDeclaration, methods, contentTypes)

  /** The context with the methods: each request asks for one of them (no methods leave the requests as they are). */
  fun withMethods(methods: Collection<String>): UrlPathContext =
    UrlPathContext(if (methods.isEmpty()) resolveRequests else resolveRequests.flatMap { request -> methods.map { request.copy(method = it) } },
                   isDeclaration, methods.toSet(), contentTypes)

  fun withContentTypes(contentTypes: Set<String>): UrlPathContext = UrlPathContext(resolveRequests, isDeclaration, methods, contentTypes)

  /** Each request's path followed by the path. */
  fun subContext(path: UrlPath): UrlPathContext = subContexts(listOf(path))

  /** Each request's path followed by each of the paths in turn; no paths leave the context as it is. */
  fun subContexts(paths: List<UrlPath>): UrlPathContext {
    if (paths.isEmpty()) return this
    val requests = resolveRequests.flatMap { request -> paths.map { request.copy(path = UrlPath(request.path.segments + it.segments)) } }
    return UrlPathContext(requests, isDeclaration, methods, contentTypes)
  }

  companion object {
    /** The root of URL space: one request with no scheme, no authority and an empty path. */
    @JvmStatic
    fun emptyRoot(): UrlPathContext = UrlPathContext(listOf(UrlResolveRequest(null, null, UrlPath.EMPTY)))

    /** The root of URL space for each of the schemes, with no authority, asking for the method where one is given. */
    @JvmStatic
    fun supportingSchemes(schemes: List<String>, method: String? = null): UrlPathContext =
      UrlPathContext(schemes.map { UrlResolveRequest(it, null, UrlPath.EMPTY, method) }, methods = setOfNotNull(method))
  }
}
