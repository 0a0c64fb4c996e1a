// Stand-in for the Kotlin analysis API's KtAnalysisSession: the stand-in host has no Kotlin analysis, so every type is an error type.
package org.jetbrains.kotlin.analysis.api

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import org.jetbrains.kotlin.analysis.api.renderer.declarations.KtDeclarationRenderer
import org.jetbrains.kotlin.analysis.api.renderer.types.KtTypeRenderer
import org.jetbrains.kotlin.analysis.api.symbols.KtAnonymousFunctionSymbol
import org.jetbrains.kotlin.analysis.api.symbols.KtClassLikeSymbol
import org.jetbrains.kotlin.analysis.api.symbols.KtDeclarationSymbol
import org.jetbrains.kotlin.analysis.api.symbols.KtValueParameterSymbol
import org.jetbrains.kotlin.analysis.api.types.KtErrorType
import org.jetbrains.kotlin.analysis.api.types.KtFlexibleType
import org.jetbrains.kotlin.analysis.api.types.KtNonErrorClassType
import org.jetbrains.kotlin.analysis.api.types.KtType
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtFunctionLiteral
import org.jetbrains.kotlin.types.Variance
import org.jetbrains.kotlin.psi.KtTypeReference

class KtAnalysisSession(val useSiteElement: KtElement) {
  fun KtTypeReference.getKtType(): KtType = KtErrorType("no Kotlin analysis in the stand-in host: $text")

  fun KtDeclaration.getReturnKtType(): KtType = KtErrorType("no Kotlin analysis in the stand-in host: $text")

  /** The symbol of a declaration: with no analysis it carries the declaration alone, no callable signature. */
  fun KtDeclaration.getSymbol(): KtDeclarationSymbol = KtPsiDeclarationSymbol(this)

  /** The lambda's parameters as written, each of an error type; no receiver is known. */
  fun KtFunctionLiteral.getAnonymousFunctionSymbol(): KtAnonymousFunctionSymbol =
    KtAnonymousFunctionSymbol(valueParameters.map { KtPsiValueParameterSymbol(it, it.getReturnKtType()) }, null)

  fun KtType.upperBoundIfFlexible(): KtType = (this as? KtFlexibleType)?.upperBound ?: this

  val KtType.expandedClassSymbol: KtClassLikeSymbol?
    get() = (this as? KtNonErrorClassType)?.classSymbol

  /** The class name of a class type, the message of an error type. */
  fun KtType.render(renderer: KtTypeRenderer, position: Variance): String = when (this) {
    is KtNonErrorClassType -> (classSymbol.psi as? PsiNamedElement)?.name ?: "?"
    is KtErrorType -> errorMessage
    else -> toString()
  }

  /** A parameter as written in the source. */
  fun KtValueParameterSymbol.render(renderer: KtDeclarationRenderer): String = psi?.text ?: ""

  private class KtPsiDeclarationSymbol(override val psi: PsiElement) : KtDeclarationSymbol

  private class KtPsiValueParameterSymbol(override val psi: PsiElement, override val returnType: KtType) : KtValueParameterSymbol
}
