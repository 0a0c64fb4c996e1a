/*
 * Finds uses of the dynamic variable named placeholder in the request block that encloses a given
 * request. Parsed dynamic variables are matched by their name. Message bodies are plain text, so
 * they are scanned for variable ranges whose name carries the dynamic sign. Both kinds are
 * reported as file text ranges, and the boolean check reuses the same lazy search.
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.openapi.util.TextRange
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.util.PsiTreeUtil
import kotlin.jvm.JvmStatic

object HttpRequestPlaceholderUtil {
  /**
   * Includes a leading '$', while name checks compare against the bare name below.
   */
  const val PLACEHOLDER: String = "\$placeholder"
  private const val PLACEHOLDER_NAME = "placeholder"

  @JvmStatic
  fun containsPlaceholder(request: HttpRequest): Boolean {
    // any() stops at the first match, so the block is traversed only as far as needed.
    return findAllPlaceholders(request).any()
  }

  @JvmStatic
  fun isPlaceholder(name: String?): Boolean {
    // Compares the bare name, so a null name, or one that still carries the dynamic sign, gives
    // false.
    return PLACEHOLDER_NAME == name
  }

  @JvmStatic
  fun findAllPlaceholders(request: HttpRequest): Iterable<TextRange> {
    // This is a strict lookup for the nearest enclosing block, so the search covers every element
    // of that block and not only this request's own subtree.
    val root = PsiTreeUtil.getParentOfType(request, HttpRequestBlock::class.java, true)
    return SyntaxTraverser.psiTraverser(root)
      .filter(HttpRequestCompositeElement::class.java)
      .asSequence()
      .flatMap { element ->
        when {
          element is HttpDynamicVariable -> {
            if (isPlaceholder(element.name)) {
              sequenceOf(element.textRange)
            }
            else {
              emptySequence()
            }
          }
          // Message bodies are plain text, so variables are found by scanning it; ranges found in the
          // body text are shifted by the body's offset in the file.
          element is HttpMessageBody -> {
            val messageBody = element.text
            // These ranges are relative to the body text. Each variable's name is cut out of the
            // body and checked for the dynamic sign followed by the placeholder name.
            HttpRequestPsiUtils.collectVariablesRangesInMessageBody(messageBody)
              .asSequence()
              .map { it to HttpRequestPsiUtils.getVariableNameRange(messageBody, it).substring(messageBody) }
              .filter { (_, name) ->
                name.startsWith(HttpRequestElementTypes.DYNAMIC_SIGN.toString())
                    && isPlaceholder(name.removePrefix(HttpRequestElementTypes.DYNAMIC_SIGN.toString()))
              }
              .map { it.first.shiftRight(element.textRange.startOffset) }
          }
          else -> emptySequence()
        }
      }
      .asIterable()
  }
}
