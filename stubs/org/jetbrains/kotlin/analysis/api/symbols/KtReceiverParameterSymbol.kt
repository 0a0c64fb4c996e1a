// Stand-in for the Kotlin analysis API's KtReceiverParameterSymbol: the receiver (this) of a function or lambda.
package org.jetbrains.kotlin.analysis.api.symbols

import org.jetbrains.kotlin.analysis.api.types.KtType

interface KtReceiverParameterSymbol {
  val type: KtType
}
