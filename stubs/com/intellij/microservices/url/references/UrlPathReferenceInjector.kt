// Stand-in for the microservices plug-in's UrlPathReferenceInjector: reads a URL written in code (as a PartiallyKnownString) and gives the
// segments of its path UrlPathReferences, each leading to its place in URL space below a root context.
package com.intellij.microservices.url.references

import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.UrlResolveRequest
import com.intellij.microservices.url.UrlResolverManager
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.psi.util.StringEntry

class UrlPathReferenceInjector<S : PsiElement> private constructor(
  private val parser: UrlPksParser,
  private val toPartiallyKnownString: (S) -> PartiallyKnownString?,
  /** The context the path of a URL without scheme and authority starts from. */
  val defaultRootContextProvider: (S) -> UrlPathContext,
  /** What opening the URL does instead of going to its targets; the host's navigation runs it. */
  val customNavigationHandler: (() -> Unit)?,
) {
  fun withDefaultRootContextProviderFactory(provider: (S) -> UrlPathContext): UrlPathReferenceInjector<S> =
    UrlPathReferenceInjector(parser, toPartiallyKnownString, provider, customNavigationHandler)

  /** Paths start at the root of each of the schemes. */
  fun withSchemesSupport(schemes: List<String>): UrlPathReferenceInjector<S> =
    withDefaultRootContextProviderFactory { UrlPathContext.supportingSchemes(schemes) }

  fun withCustomNavigationHandler(handler: () -> Unit): UrlPathReferenceInjector<S> =
    UrlPathReferenceInjector(parser, toPartiallyKnownString, defaultRootContextProvider, handler)

  /** The path of the URL the host writes (unknown pieces as variables), or null when the host writes no string. */
  fun toUrlPath(host: S): UrlPath? = toPartiallyKnownString(host)?.let { UrlPath(pathSegments(it).map { segment -> segment.pathSegment }) }

  /** The URL starts with a scheme followed by "://". */
  fun hasCompleteScheme(host: S): Boolean =
    (toPartiallyKnownString(host)?.segments?.firstOrNull() as? StringEntry.Known)?.value?.let { SCHEME_AND_AUTHORITY.containsMatchIn(it) } == true

  /** For a URL with scheme and authority: references of its path segments below that scheme and authority; else none. */
  fun buildFullUrlReference(host: S, element: PsiElement): Array<PsiReference> {
    val string = toPartiallyKnownString(host) ?: return PsiReference.EMPTY_ARRAY
    val start = (string.segments.firstOrNull() as? StringEntry.Known)?.value ?: return PsiReference.EMPTY_ARRAY
    val match = SCHEME_AND_AUTHORITY.find(start) ?: return PsiReference.EMPTY_ARRAY
    val scheme = match.groupValues[1]
    val authority = match.groupValues[2].ifEmpty { null }
    val default = defaultRootContextProvider(host)
    val requests = default.resolveRequests.map { it.copy(schemeHint = scheme, authorityHint = authority) }.distinct()
      .ifEmpty { listOf(UrlResolveRequest(scheme, authority, UrlPath.EMPTY)) }
    return references(string, UrlPathContext(requests, methods = default.methods), element)
  }

  /** References of the path segments of the URL the host writes, below the default root context unless another is given. */
  fun buildReferences(host: S): ReferencesBuilder = ReferencesBuilder(host, defaultRootContextProvider(host))

  inner class ReferencesBuilder(private val host: S, private val rootContext: UrlPathContext) {
    fun withRootContextProvider(rootContext: UrlPathContext): ReferencesBuilder = ReferencesBuilder(host, rootContext)

    /** The references of the segments written in [element] (a segment split over pieces or elements gets none). */
    fun forPsiElement(element: PsiElement): Array<PsiReference> =
      toPartiallyKnownString(host)?.let { references(it, rootContext, element) } ?: PsiReference.EMPTY_ARRAY
  }

  private class Segment(val pathSegment: UrlPath.PathSegment, val entry: StringEntry.Known?, val start: Int, val end: Int)

  /**
   * The segments of the path: after a scheme and authority, before a query or fragment, split at slashes, empty ones dropped.
   * A segment with an unknown piece is a variable; one within a single known piece keeps where it is in that piece.
   */
  private fun pathSegments(string: PartiallyKnownString): List<Segment> {
    val text = StringBuilder()
    val origins = ArrayList<Pair<StringEntry.Known, Int>?>()
    for (entry in string.segments) {
      when (entry) {
        is StringEntry.Known -> entry.value.forEachIndexed { index, char -> text.append(char); origins.add(entry to index) }
        is StringEntry.Unknown -> { text.append(UNKNOWN); origins.add(null) }
      }
    }
    var start = 0
    SCHEME_AND_AUTHORITY.find(text)?.let { start = it.range.last + 1 }
    val end = text.indexOfAny(charArrayOf('?', '#'), start).let { if (it < 0) text.length else it }
    val segments = ArrayList<Segment>()
    var segmentStart = start
    for (i in start..end) {
      if (i < end && text[i] != '/') continue
      if (i > segmentStart) {
        val segmentText = text.substring(segmentStart, i)
        val pieces = origins.subList(segmentStart, i)
        val entry = pieces.first()?.first
        if (UNKNOWN in segmentText) {
          segments.add(Segment(UrlPath.PathSegment.Variable(null), null, 0, 0))
        }
        else {
          val pathSegment = parser.parseUrlPath(segmentText).segments.singleOrNull() ?: UrlPath.PathSegment.Exact(segmentText)
          val single = pieces.all { it?.first === entry }
          segments.add(Segment(pathSegment, if (single) entry else null, pieces.first()!!.second, pieces.last()!!.second + 1))
        }
      }
      segmentStart = i + 1
    }
    return segments
  }

  private fun references(string: PartiallyKnownString, rootContext: UrlPathContext, element: PsiElement): Array<PsiReference> {
    val segments = pathSegments(string)
    val resolverManager = UrlResolverManager.getInstance(element.project)
    val references = ArrayList<PsiReference>()
    segments.forEachIndexed { index, segment ->
      val entry = segment.entry
      if (entry == null || entry.host != element) return@forEachIndexed
      val context = rootContext.subContext(UrlPath(segments.subList(0, index + 1).map { it.pathSegment }))
      val targets = context.resolveRequests.flatMap { resolverManager.resolve(it) }.distinct()
      references.add(UrlPathReference(element, entry.range.cutOut(TextRange(segment.start, segment.end)),
                                      UrlPathReferenceUnifiedPomTarget(context, targets), index == segments.lastIndex))
    }
    return references.toTypedArray()
  }

  companion object {
    private const val UNKNOWN = '\u0000'
    private val SCHEME_AND_AUTHORITY = Regex("^([A-Za-z][A-Za-z0-9+.-]*://)([^/?#]*)")

    fun <S : PsiElement> forPartialStringFrom(parser: UrlPksParser = UrlPksParser(), toPartiallyKnownString: (S) -> PartiallyKnownString?): UrlPathReferenceInjector<S> =
      UrlPathReferenceInjector(parser, toPartiallyKnownString, { UrlPathContext.emptyRoot() }, null)

    /** The URL's last segment leads to targets that the resolvers know. */
    fun hasConsistentFullUrl(references: Array<PsiReference>): Boolean =
      references.filterIsInstance<UrlPathReference>().any { it.isAtEnd() && it.unifiedPomTarget?.resolvedTargets?.isNotEmpty() == true }
  }
}
