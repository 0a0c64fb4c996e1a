package com.intellij.javascript.microservices

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.util.containers.addIfNotNull

/**
 * it is possible to have a complicated PSI structure, like getting element of
 * ```jsx
 * app.post('/logs', (req: Request, res: Response, next: NextFunction) => {
 *   const body = JSON.stringify({
 *     data: [JSON.stringify(req.body)],
 *   });
 * });
 * ```
 * and need to get a `{ data: [JSON.stringify(req.body)], }` literal
 */
internal class RequestBodyParentsWalker(private val psiElement: PsiElement) {
  // it is a stack of property names from a body to a request body, like ['body', 'data']
  var additionalSchemaContext: MutableList<String>? = null

  fun findRootSkippingStringify(): PsiElement? {
    var cur: PsiElement = psiElement
    val unwrappers = sequenceOf(
      ::unwrapLeaf,
      ::unwrapReference,
      ::unwrapStringify,
      ::unwrapContextProperty,
      ::unwrapAnyProperty,
      ::unwrapObjectLiteral,
    )
    while (true) {
      ProgressManager.checkCanceled()
      val next = unwrappers.mapNotNull { f -> f(cur) }.firstOrNull()
      // stop once no unwrapper applies or the element no longer changes
      if (next == null || next == cur) {
        return cur
      }
      cur = next
    }
  }

  private fun unwrapLeaf(cur: PsiElement): PsiElement? {
    return (cur as? LeafPsiElement)?.parent
  }

  private fun unwrapReference(cur: PsiElement): PsiElement? {
    return (cur as? JSReferenceExpression)?.parent
  }

  private fun unwrapStringify(cur: PsiElement): PsiElement? {
    return (cur.parent?.parent as? JSCallExpression)?.let { callExpression ->
      if ((callExpression.methodExpression as? JSReferenceExpression)?.referenceName != "stringify") {
        return null
      }
      additionalSchemaContext = null
      callExpression.parent ?: callExpression
    }
  }

  private fun unwrapContextProperty(cur: PsiElement): PsiElement? {
    val property = cur as? JSProperty ?: return null
    if (property.name != "body" && (property.name != "data" || property.parent.parent is JSObjectLiteralExpression)) {
      return null
    }
    additionalSchemaContext?.addIfNotNull(property.name)
    return property.parent
  }

  private fun unwrapAnyProperty(cur: PsiElement): PsiElement? {
    return (cur as? JSProperty)?.parent?.also {
      additionalSchemaContext = mutableListOf()
    }
  }

  private fun unwrapObjectLiteral(cur: PsiElement): JSProperty? {
    return (cur as? JSObjectLiteralExpression)?.parent as? JSProperty
  }
}
