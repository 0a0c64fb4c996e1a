/*
 * Gives the shared under-comment completion logic its Python specifics: element indentation, an
 * end-marker comment, context gathered around the comment, and a one-shot prompt example.
 */
package com.intellij.ml.llm.python

import com.intellij.ml.llm.core.ContextInfo
import com.intellij.ml.llm.core.LLMCodeCompletionUnderCommentSupport
import com.intellij.ml.llm.python.context.PythonContextUtils
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.PyIndentUtil

class LLMPythonCodeCompletionUnderCommentSupport : LLMCodeCompletionUnderCommentSupport {
  override fun getElementIndent(element: PsiElement): String = PyIndentUtil.getElementIndent(element)

  /**
   * A Python "#" comment, the same marker that closes the generated block in the example prompt.
   */
  override fun getEndCommentText() = "# end of the code completion"

  override fun getContextInfo(comment: PsiComment): ContextInfo {
    val context = PythonContextUtils.getContextForElement(comment)
    // The same context text fills both leading ContextInfo arguments, and the third is left empty.
    return ContextInfo(context.context, context.context, "", context.indent)
  }

  /**
   * Ends on an open "Q:" so the real request carries on the question-and-answer pattern.
   */
  override fun getExampleText(): String {
    return """Q:
```python
def foo():
    x = 42 + 42
    print(x)
    # TODO: write me gcd algorithm here
    # end of the code completion
    return x + x
```
A:
```python
def foo():
    x = 42 + 42
    print(x)
    # TODO: write me gcd algorithm here
    def gcd(a,b):
        while(b):
            a,b = b,a%b
        return a
    # end of the code completion
    return x + x
```
Q:"""
  }
}
