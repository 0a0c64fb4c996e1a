// Stand-in for the Kotlin analysis API's analyze: runs the action in an analysis session for the element.
package org.jetbrains.kotlin.analysis.api

import org.jetbrains.kotlin.psi.KtElement

inline fun <R> analyze(useSiteKtElement: KtElement, action: KtAnalysisSession.() -> R): R = KtAnalysisSession(useSiteKtElement).action()
