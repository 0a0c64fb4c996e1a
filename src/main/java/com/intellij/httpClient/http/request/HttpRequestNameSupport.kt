/*
 * Derives a request's name from its source text. A non-blank name tag in the request's doc comment
 * wins; otherwise the name is the text after the nearest request separator above the request. The
 * name is returned with a file text range that starts at the name, so callers can point at it in
 * the editor.
 */
@file:JvmName("HttpRequestNameSupport")

package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNameTag
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.util.siblings
import org.jetbrains.annotations.ApiStatus

private const val SEPARATOR_PREFIX = "###"
internal const val IDENTIFIER_INDEX_PREFIX = "#"
private const val IDENTIFIER_INDEX_PREFIX_REPLACEMENT = "##"

@NlsSafe
@ApiStatus.Experimental
fun HttpRequest.getDeclaredName(): String? {
  return declaredNameElement?.name
}

@NlsSafe
@ApiStatus.Experimental
fun HttpRequest.getUniqueName(): String {
  // A fresh scope is built over the whole containing file on each call, so the result depends on
  // the other requests in that file and not only on this one.
  return HttpRequestPsiFileIdentifiersScope(containingFile).getIdentifier(this)
}

@get:ApiStatus.Experimental
val HttpRequest.declaredNameElement: HttpRequestNameElement?
  get() {
    HttpRequestPsiUtils.findDocComment(this)
      ?.tags?.filterIsInstance<HttpDocNameTag>()
      ?.firstOrNull()
      ?.let { docComment ->
        docComment.name?.takeIf { it.isNotBlank() }?.let { docName ->
          val text = docComment.text
          // This is the offset of the name inside the tag text. Shifting the tag range right by it
          // and then shrinking it by the same amount moves only the start, so the range runs from
          // the name to the end of the tag.
          val indexOfNameInElement = text.indexOf(docName)
          return HttpRequestNameElement(
            docName, docComment.textRange
              .shiftRight(indexOfNameInElement).grown(-indexOfNameInElement)
          )
        }
      }

    // The nearest separator above this request wins: walking backward stops at the previous
    // request, and the first match in that backward walk is the closest one.
    val firstSeparator = siblings(forward = false, withSelf = false)
      .takeWhile { it !is HttpRequest }
      .filter { HttpRequestPsiUtils.isOfType(it, HttpRequestElementTypes.REQUEST_SEPARATOR) }
      .firstOrNull() ?: return null
    val separatorText = firstSeparator.text
    val withoutPrefix = separatorText.removePrefix(SEPARATOR_PREFIX)

    // Skips any '#' characters beyond the three-character prefix. A separator made only of '#'
    // characters gives -1, and then there is no name.
    val identifierStartIndex = withoutPrefix.indexOfFirst { it != '#' }
    if (identifierStartIndex == -1) return null

    val identifierStartWhitespace = withoutPrefix.asSequence()
      .drop(identifierStartIndex).takeWhile { it.isWhitespace() }
      .count()

    // Worked example: for '####  Login' the remainder is '#  Login', the identifier starts at 1
    // and two spaces follow, so the name starts at 3 + 1 + 2 = 6.
    val indexOfNameInElement = SEPARATOR_PREFIX.length + identifierStartIndex + identifierStartWhitespace
    // Trailing whitespace is dropped, so a separator with only spaces after the hashes yields no
    // name.
    val name = separatorText.substring(indexOfNameInElement).trimEnd().takeIf { it.isNotEmpty() } ?: return null

    // For a separator at 100..111 with the name at offset 6, the range becomes 106..111.
    return HttpRequestNameElement(name, firstSeparator.textRange
      .shiftRight(indexOfNameInElement)
      .grown(-indexOfNameInElement)
    )
  }
