/*
 * Reports HTTP header names in request files through the shared header-inspection base, with a
 * user-managed set of custom header names that isCustomHeader accepts while the option is on. The
 * visitor passes the text of each header field name element to checkHeader. The custom set is a
 * single insertion-ordered set behind the customHeaders property, addCustomHeader and the option
 * controller, so all three stay in step.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.options.OptPane
import com.intellij.codeInspection.options.OptionController
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldName
import com.intellij.microservices.MicroservicesBundle
import com.intellij.microservices.inspection.HttpHeaderInspection
import com.intellij.microservices.inspection.HttpHeaderInspectionBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.util.concurrency.annotations.RequiresReadLock

class HttpRequestIncorrectHttpHeaderInspection : HttpHeaderInspectionBase(), HttpHeaderInspection {

  override var customHeadersEnabled: Boolean = true

  /**
   * LinkedHashSet keeps headers in the order they were added and collapses duplicates.
   */
  private val customHeaderSet: MutableSet<String> = LinkedHashSet()

  override var customHeaders: Set<String>
    get() = customHeaderSet
    set(value) {
      // The contents are replaced rather than the reference, so a set obtained earlier from the
      // getter reflects the new values.
      customHeaderSet.clear()
      customHeaderSet.addAll(value)
    }

  override fun addCustomHeader(header: String) {
    customHeaderSet += header
  }

  override fun isCustomHeader(header: String, psiElement: PsiElement): Boolean {
    // Turning the option off ignores the custom list without clearing it, so turning it back on
    // restores the same headers.
    return customHeadersEnabled && customHeaderSet.contains(header)
  }


  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    return object : PsiElementVisitor() {
      @RequiresReadLock
      override fun visitElement(element: PsiElement) {
        super.visitElement(element)

        // Only header name elements are checked, and all other nodes are ignored.
        if (element !is HttpHeaderFieldName) return
        val header = element.text
        checkHeader(holder,  header, element)
      }
    }
  }

  override fun getOptionsPane(): OptPane {
    val s = MicroservicesBundle.message("inspection.incorrect.http.header.panel.checkbox.text")
    // The string list is nested under the checkbox, and the ids match the property names
    // customHeadersEnabled and customHeaders.
    return OptPane.pane(OptPane.checkbox("customHeadersEnabled", s, OptPane.stringList("customHeaders", "")))
  }

  override fun getOptionController(): OptionController {
    // Reads of customHeaders return an ArrayList copy, and writes replace the set's contents in
    // place, like the property setter.
    return super.getOptionController()
      .onValue("customHeaders",
               { ArrayList(customHeaderSet) },
               { newHeaders ->
                 customHeaderSet.clear()
                 customHeaderSet.addAll(newHeaders)
               })
  }
}
