/*
 * Describes how Express route strings become URL paths. Context comes from the default
 * specification. The parser turns each segment that starts with a colon into a path variable,
 * keeps every other segment as exact text and does not parse query parameters.
 */
package com.intellij.javascript.microservices.express

import com.intellij.microservices.url.FrameworkUrlPathSpecification
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.references.DefaultFrameworkUrlPathSpecification
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.psi.PsiElement

object ExpressFrameworkUrlPathSpecification : FrameworkUrlPathSpecification() {
  override fun getUrlPathContext(declaration: PsiElement): UrlPathContext {
    return DefaultFrameworkUrlPathSpecification.getUrlPathContext(declaration)
  }

  override val parser: UrlPksParser get() {
    return UrlPksParser(dynamicPath = { segment ->
      extractExpressPlaceHolders(segment)
    }, parseQueryParameters = false)
  }

  private fun extractExpressPlaceHolders(segmentStr: String): UrlPath.PathSegment {
    return when {
      segmentStr.startsWith(":") -> {
        // A lone colon gives a variable with no name, while ':id' gives a variable named id.
        val substr: String? = if (segmentStr.length > 1) {
          segmentStr.substring(1)
        }
        else {
          null
        }
        UrlPath.PathSegment.Variable(substr)
      }
      else -> {
        UrlPath.PathSegment.Exact(segmentStr)
      }
    }
  }
}
