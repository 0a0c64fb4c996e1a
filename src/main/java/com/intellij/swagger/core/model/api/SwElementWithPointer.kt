package com.intellij.swagger.core.model.api

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer

/**
 * Model element kept over a smart pointer; the source element is null once the pointer no longer
 * resolves to a valid element.
 */
interface SwElementWithPointer : SwMetaHolder {
    val psiPointer: SmartPsiElementPointer<out PsiElement>?

    override val sourcePsi: PsiElement?
        get() = psiPointer?.element?.takeIf { it.isValid }
}
