// Stand-in for the Kotlin analysis API's KtAnalysisSession: the stand-in host has no Kotlin analysis, so every type is an error type.
package org.jetbrains.kotlin.analysis.api

import org.jetbrains.kotlin.analysis.api.types.KtErrorType
import org.jetbrains.kotlin.analysis.api.types.KtType
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtTypeReference

class KtAnalysisSession(val useSiteElement: KtElement) {
  fun KtTypeReference.getKtType(): KtType = KtErrorType("no Kotlin analysis in the stand-in host: $text")
}
