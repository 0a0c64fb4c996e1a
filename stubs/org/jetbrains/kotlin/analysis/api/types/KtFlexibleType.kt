// Stand-in for the Kotlin analysis API's KtFlexibleType: a platform type with its lower and upper bounds.
package org.jetbrains.kotlin.analysis.api.types

abstract class KtFlexibleType : KtType() {
  abstract val lowerBound: KtType
  abstract val upperBound: KtType
}
