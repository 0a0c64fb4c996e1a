/*
 * Gives comment-driven code completion its Java context. For a comment, the enclosing method is
 * taken, or the comment itself when there is none. The whitespace before it on its start line is
 * recorded as the indent. Its text is then shifted left so that its least-indented line starts at
 * column zero, and the same text fills both text fields of the context info. The example prompt
 * shows a question-and-answer pair in which code is inserted between a comment and the end marker.
 */
package com.intellij.ml.llm.java

import com.intellij.ml.llm.core.ContextInfo
import com.intellij.ml.llm.core.LLMCodeCompletionUnderCommentSupport
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTreeUtil

class LLMJavaCodeCompletionUnderCommentSupport : LLMCodeCompletionUnderCommentSupport {
  override fun getEndCommentText(): String = "// end of the code completion"

  override fun getElementIndent(element: PsiElement): String {
    // Without a document for the file, the indent is empty.
    val doc = PsiDocumentManager.getInstance(element.project).getDocument(element.containingFile) ?: return ""
    val elementRange = element.textRange
    val lineNumber = doc.getLineNumber(elementRange.startOffset)
    val lineStart = doc.getLineStartOffset(lineNumber)

    // Returns whatever precedes the element on its start line, so a method indented by four spaces
    // gives four spaces.
    return doc.getText(TextRange(lineStart, elementRange.startOffset))
  }

  override fun getContextInfo(comment: PsiComment): ContextInfo {
    val method = PsiTreeUtil.getParentOfType(comment, PsiMethod::class.java)
    val containingElement = method ?: comment
    val indent = getElementIndent(containingElement)
    val text = getElementTextZeroIndent(containingElement)
    return ContextInfo(text, text, "", indent)
  }

  override fun getExampleText(): String = """
Q:
```java
public void foo() {
    int x = 42 + 42;
    System.out.println(x);
    // TODO: write me gcd algorithm here   
    // end of the code completion
    return x + x;
}
```
A:
```java
public void foo() {
    int x = 42 + 42;
    System.out.println(x);
    // TODO: write me gcd algorithm here
    int a = 42;
    int b = 42;
    
    while (b != 0) {
        int temp = b;
        b = a % b;
        a = temp;
    }
    
    int gcd = a;
    System.out.println("The GCD is: " + gcd);
    // end of the code completion
    return x + x;
}
```
Q:""".trimIndent()

  private fun getElementTextZeroIndent(element: PsiElement, foundIndent: String? = null): String {
    val indent = foundIndent ?: getElementIndent(element)
    // The indent is prepended because element.text begins at the element itself; otherwise the
    // first line would look unindented and set the minimum to zero.
    return changeTextIndent(indent + element.text, "")
  }

  private fun changeTextIndent(text: String, newIndent: String): String {
    // Split the text into lines
    val lines = text.lines().filter { it.isNotEmpty() }

    // Picks the non-empty line with the least leading whitespace, so lines indented by 4 and 8
    // spaces give a 4-space oldIndent; if every line is empty, the text is returned unchanged.
    val firstLine = lines.minByOrNull { it.length - it.trimStart().length } ?: return text
    val oldIndent = firstLine.substringBefore(firstLine.trimStart())
    // Kotlin's replaceFirst treats oldIndent literally and replaces its first occurrence in each
    // line; the empty lines skipped above are kept here.
    return text.lines().joinToString("\n") { line -> line.replaceFirst(oldIndent, newIndent) }
  }
}
