// Stand-in for the Kotlin plug-in's getReceiverExpression: the receiver of a name used as a selector (a in a.b or a.b()).
package org.jetbrains.kotlin.psi.psiUtil

import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtNameReferenceExpression
import org.jetbrains.kotlin.psi.KtQualifiedExpression

fun KtNameReferenceExpression.getReceiverExpression(): KtExpression? {
  val call = (parent as? KtCallExpression)?.takeIf { it.calleeExpression == this }
  val selector: KtExpression = call ?: this
  val qualified = selector.parent as? KtQualifiedExpression ?: return null
  return if (qualified.selectorExpression == selector) qualified.receiverExpression else null
}
