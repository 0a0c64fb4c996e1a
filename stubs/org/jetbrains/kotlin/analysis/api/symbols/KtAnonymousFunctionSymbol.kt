// Stand-in for the Kotlin analysis API's KtAnonymousFunctionSymbol: the function a lambda declares, with its parameters and receiver.
package org.jetbrains.kotlin.analysis.api.symbols

class KtAnonymousFunctionSymbol(
  val valueParameters: List<KtValueParameterSymbol>,
  val receiverParameter: KtReceiverParameterSymbol?,
)
