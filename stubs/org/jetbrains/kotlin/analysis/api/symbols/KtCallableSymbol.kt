// Stand-in for the Kotlin analysis API's KtCallableSymbol: a function, property or parameter with its type.
package org.jetbrains.kotlin.analysis.api.symbols

import org.jetbrains.kotlin.analysis.api.types.KtType

interface KtCallableSymbol : KtDeclarationSymbol {
  val returnType: KtType
}
