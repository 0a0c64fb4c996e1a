// Stand-in for the microservices plug-in's HttpHeaderInspection: an inspection of HTTP header names with a user list of custom headers.
package com.intellij.microservices.inspection

import com.intellij.psi.PsiElement

interface HttpHeaderInspection {
  var customHeadersEnabled: Boolean

  var customHeaders: Set<String>

  fun addCustomHeader(header: String)

  fun isCustomHeader(header: String, psiElement: PsiElement): Boolean
}
