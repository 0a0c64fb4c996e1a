/*
 * Checks the HTML documentation for a dynamic variable: a known name gives definition and content
 * sections, an unknown one gives null.
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.psi.util.PsiTreeUtil
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class HttpRequestVariableDocumentationProviderTest {
  private fun doc(text: String): String? {
    // Uses the first dynamic variable in the parsed request; generateDoc gets no original element.
    val variable = PsiTreeUtil.findChildOfType(HttpRequestTestFiles.parse(text), HttpDynamicVariable::class.java)!!
    return HttpRequestVariableDocumentationProvider().generateDoc(variable, null)
  }

  // The documentation of a dynamic variable lists how it is called.
  @Test
  fun `dynamic variable documentation lists its argument lists and unknown names have none`() {
    // For $uuid, both sections show just the call form.
    assertEquals("<div class='definition'><pre>\$uuid</pre></div><div class='content'>\$uuid</div>", doc("GET http://x/{{\$uuid}}"))
    assertNull(doc("GET http://x/{{\$nothing.known}}"))
  }
}
