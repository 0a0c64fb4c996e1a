// Stand-in for the host platform's UastReferenceProvider: gives the references a UAST node's source element holds.
package com.intellij.psi

import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UElement

abstract class UastReferenceProvider(val supportedUElementTypes: List<Class<out UElement>>) {
  abstract fun getReferencesByElement(element: UElement, context: ProcessingContext): Array<PsiReference>
}
