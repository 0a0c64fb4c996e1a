/*
 * Runs the registered header inspection, not on the fly, over a request that has a lower-case
 * standard header and an unknown one. It applies the single fix and checks that the report is
 * gone. Then it switches custom headers off and checks that the report returns.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.httpClient.http.request.HttpRequestTestFiles
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class HttpRequestIncorrectHttpHeaderInspectionTest {
  private val project = HttpRequestTestFiles.project

  private fun problems(inspection: LocalInspectionTool, file: PsiFile): List<ProblemDescriptor> {
    val holder = ProblemsHolder(InspectionManager.getInstance(project), file, false)
    val visitor = inspection.buildVisitor(holder, false)
    // accept only visits the given element, so the recursion walks every node of the tree.
    fun visit(element: PsiElement) {
      element.accept(visitor)
      element.children.forEach(::visit)
    }
    visit(file)
    return holder.results
  }

  // The registered header inspection reports a header name that is neither standard nor
  // custom; its fix makes the name custom, after which it is no longer reported.
  @Test
  fun `an unknown header is reported until the fix adds it to the custom headers`() {
    val inspection = ExtensionPointName<Any>("com.intellij.localInspection").extensionList
      .filterIsInstance<HttpRequestIncorrectHttpHeaderInspection>().single()
    val file = HttpRequestTestFiles.parse("GET http://localhost/items\naccept: text/plain\nTrace-Id: 7\n")

    val found = problems(inspection, file)
    // The lower-case accept header is not reported, so standard names match regardless of case.
    assertEquals(listOf("Trace-Id"), found.map { it.psiElement.text })
    found.single().fixes.single().applyFix(project, found.single())

    assertEquals(emptyList<ProblemDescriptor>(), problems(inspection, file))
    // The fix stored the custom name on this inspection instance; switching the setting off makes
    // the inspection ignore that list again.
    inspection.customHeadersEnabled = false
    assertEquals(listOf("Trace-Id"), problems(inspection, file).map { it.psiElement.text })
  }
}
