/*
 * Splits a module reference string into '/'-separated path segments. Each segment carries its
 * start and end offsets within the original text, along with its unescaped and optionally
 * URL-decoded value. The parser lives in the companion object, so callers call parseReferenceText
 * on the class and get the elements back in text order.
 */
package com.intellij.lang.javascript.frameworks.modules.resolver

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.JSStringUtil
import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
data class JSParsedPathElement(val startOffset: Int, val endOffset: Int, val text: String) {
  companion object Parser {
    fun parseReferenceText(referenceText: String, isUrlEncoded: Boolean): Array<JSParsedPathElement> {
      var toProcess = referenceText
      var globalOffset = 0
      // A single leading '/' is dropped, and globalOffset shifts every later offset by one, so
      // "/a/b" yields (1,2,"a") then (3,4,"b").
      if (referenceText.startsWith('/')) {
        toProcess = referenceText.substring(1)
        globalOffset = 1
      }
      if (toProcess.isEmpty()) {
        return arrayOf(JSParsedPathElement(globalOffset, globalOffset, ""))
      }
      val numberOfElement = StringUtil.countChars(toProcess, '/')
      if (numberOfElement == 0) {
        return arrayOf(JSParsedPathElement(globalOffset, toProcess.length + globalOffset, toProcess.decodeValue(isUrlEncoded)))
      }
      var start = 0
      var end = toProcess.indexOf('/')
      // one element per '/'-separated segment; offsets are relative to the original reference text
      val result = Array(numberOfElement + 1) {
        val element = JSParsedPathElement(start + globalOffset, end + globalOffset,
                                          (toProcess.substring(start, end)).decodeValue(isUrlEncoded))
        // A trailing '/' ends the scan with an empty last segment, so "a/" yields (0,1,"a") then
        // (2,2,"").
        val next = if (toProcess.length - 1 == end) toProcess.length else toProcess.indexOf('/', end + 1)
        start = end + 1
        end = if (next == -1) toProcess.length else next
        return@Array element
      }
      return result
    }

    private fun String.decodeValue(isUrlEncoded: Boolean = false): String {
      return JSStringUtil.unescapeStringLiteralValue(this).let { if (isUrlEncoded) JSFileReferencesUtil.decodePathChars(it) else it }
    }
  }
}
