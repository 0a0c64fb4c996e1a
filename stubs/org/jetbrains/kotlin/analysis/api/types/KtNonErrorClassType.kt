// Stand-in for the Kotlin analysis API's KtNonErrorClassType: a resolved class type.
package org.jetbrains.kotlin.analysis.api.types

import org.jetbrains.kotlin.analysis.api.KtTypeProjection
import org.jetbrains.kotlin.analysis.api.symbols.KtClassLikeSymbol

abstract class KtNonErrorClassType : KtType() {
  abstract val classSymbol: KtClassLikeSymbol

  abstract val ownTypeArguments: List<KtTypeProjection>
}
