/*
 * Builds URL path contexts for Swagger declarations, so that URL references can be matched against
 * the paths a specification declares. A declaration is first mapped to its nearest model element:
 * a URL contributes all of its operations, and an operation contributes only its own method and
 * its own consumed types. The overload then roots the path in every scheme and authority pair of
 * the specification file, optionally adds the file's base paths, and appends the URL's own path.
 * Methods and content types are attached last.
 */
package com.intellij.swagger.core.providers.resolve

import com.intellij.microservices.url.FrameworkUrlPathSpecification
import com.intellij.microservices.url.PlaceholderSplitEscaper
import com.intellij.microservices.url.UrlConversionConstants
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.references.UrlExtractors
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.psi.PsiElement
import com.intellij.swagger.core.withEndingSlash
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.specification.SwSpecificationFile
import com.intellij.swagger.core.traverser.SwTreeUtil

internal object SwUrlPathSpecification : FrameworkUrlPathSpecification() {
  /**
   * Placeholders are split on single braces, and a segment that holds no brace variable is kept as
   * an exact segment; URI escaping is turned off.
   */
  override val parser: UrlPksParser = UrlPksParser(
    { input: CharSequence, pattern: String ->
      PlaceholderSplitEscaper(
        openingBrace = "{",
        closingBrace = "}",
        input = input,
        urlParameterEscapePattern = pattern
      )
    },
    extractPath = { segmentString: String ->
      UrlExtractors.extractPathVariable(segmentString,
                                        UrlConversionConstants.SPRING_LIKE_PATH_VARIABLE_BRACES)
        ?: UrlPath.PathSegment.Exact(segmentString)
    },
    useUriEscaper = false
  )

  override fun getUrlPathContext(declaration: PsiElement): UrlPathContext {
    val parent = SwTreeUtil.getParentOfType<SwModelElement>(declaration, true)
    // The when branches yield the URL plus its methods and content types, destructured here; the
    // fallback branches leave the method early instead.
    val (url, methods, contentTypes) =
      when {
        parent is SwUrl -> {
          // Every operation contributes one uppercased method, so a URL with get and post gives
          // GET and POST.
          val supportedMethods = parent.supportedOperations
            .map { it.httpMethod.value.uppercase() }
          // The consumed types of all operations are merged, and the set drops any repeats.
          val contentTypes = parent.supportedOperations
            .flatMap { operation ->
              getContentTypeHints(operation)
            }
            .toSet()
          UrlOrEndpointData(parent, supportedMethods, contentTypes)
        }
        parent is SwHttpOperation -> {
          // An operation that has no enclosing URL element cannot be placed on a path, so it
          // yields an empty root.
          val url =
            SwTreeUtil.getParentOfType<SwUrl>(parent.sourcePsi, false)
            ?: return UrlPathContext.emptyRoot()
          val supportedMethods = listOf(parent.httpMethod.value.uppercase())
          val contentTypes = getContentTypeHints(parent)
          UrlOrEndpointData(url, supportedMethods, contentTypes)
        }
        else -> return UrlPathContext.emptyRoot()
      }
    return getUrlPathContext(url, methods, contentTypes)
  }

  fun getUrlPathContext(
    swUrl: SwUrl,
    supportedMethods: Collection<String>,
    contentTypes: Set<String> = emptySet(),
    includeBasePaths: Boolean = true
  ): UrlPathContext {
    fun toUrlPath(url: SwUrl): UrlPath = parsePath(url.urlString)

    // Without an enclosing specification file there are no schemes or authorities, so an empty
    // root is returned.
    val swFile = SwTreeUtil.getParentOfType<SwSpecificationFile>(swUrl.sourcePsi, false)
                 ?: return UrlPathContext.emptyRoot()

    // Every scheme is paired with every authority, so 2 schemes and 3 authorities give 6 roots,
    // each with an empty path. If either list is empty, there are no roots.
    val authorityBasePaths = swFile.schemes
      .map { schemaString -> schemaString.schemaValue.value.withEndingSlash() }
      .flatMap { schema ->
        swFile.authorities
          .map { authorityString -> authorityString.authorityValue.value }
          .map { authority ->
            UrlResolveRequest(schema, authority, UrlPath.EMPTY)
          }
      }

    val basePaths = UrlPathContext(authorityBasePaths)
      .withDeclarationFlag(true)
      .let {
        when {
          // Each base path becomes its own sub-context. When includeBasePaths is false, the URL
          // hangs directly under the authority roots.
          includeBasePaths -> {
            it.subContexts(swFile.basePaths.map { baseString -> toUrlPath(baseString) })
          }
          else -> it
        }
      }

    // The URL path is appended under every base path before the methods and content types are
    // attached.
    return basePaths
      .subContext(toUrlPath(swUrl))
      .withMethods(supportedMethods)
      .withContentTypes(contentTypes)
  }

  private fun getContentTypeHints(httpOperation: SwHttpOperation): Set<String> {
    return httpOperation.consumes.map { it.name.value }.toSet()
  }

  /**
   * Lets both branches of the when return three values together, so they can be destructured in
   * one step.
   */
  private data class UrlOrEndpointData(
    val url: SwUrl,
    val supportedMethods: Collection<String>,
    val contentTypes: Set<String>
  )
}
