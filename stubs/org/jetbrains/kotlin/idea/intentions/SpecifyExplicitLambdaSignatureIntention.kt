// Stand-in for the Kotlin plug-in's SpecifyExplicitLambdaSignatureIntention: writes a lambda's parameter list out, which needs the Kotlin parser that the stand-in host lacks.
package org.jetbrains.kotlin.idea.intentions

import org.jetbrains.kotlin.psi.KtLambdaExpression

class SpecifyExplicitLambdaSignatureIntention {
  object Holder {
    fun applyWithParameters(element: KtLambdaExpression, parameterString: String): Unit =
      throw UnsupportedOperationException("no Kotlin parser in the stand-in host")
  }
}
