package com.intellij.swagger.core.model.api

import com.intellij.psi.PsiElement

/**
 * Model element whose source element is looked up by the resolver on every access.
 */
interface SwLazyResolvedElement : SwMetaHolder {
    val resolver: () -> PsiElement?

    override val sourcePsi: PsiElement?
        get() = resolver()
}
