/*
 * Holds one Express route literal and its parent mapping, and builds the full path by joining the
 * parent prefixes in front of the literal. The parsed path and the HTTP methods are each computed
 * once, on first use, while the full path is rebuilt on every read.
 */
package com.intellij.javascript.microservices.express

import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.utils.UrlMappingBuilder
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.UriUtil

internal data class ExpressMapping(
  val pointer: SmartPsiElementPointer<JSLiteralExpression>,
  val parent: ExpressMapping?,
) {

  val path: UrlPath by lazy {
    val fullPath = this.fullPath
    ExpressFrameworkUrlPathSpecification.parsePath(fullPath)
  }

  val methods: Set<String> by lazy {
    ExpressModel.getMappingMethods(this)
  }

  /**
   * Empty when the pointer no longer has a containing file.
   */
  val source: String = pointer.containingFile?.name ?: ""

  val fullPath: String
    get() {
      val urlBuilder = UrlMappingBuilder("/")
      if (parent != null) {
        urlBuilder.appendSegment(parent.fullPath)
      }
      val element = pointer.element as? JSLiteralExpression
      urlBuilder.appendSegment(element?.stringValue)
      val built = urlBuilder.build()
      // Trailing slashes are trimmed unless the whole path is just the root: a built '/api/users/'
      // becomes '/api/users', but '/' stays.
      return if (built == "/") {
        built
      }
      else {
        UriUtil.trimTrailingSlashes(built)
      }
    }
}
