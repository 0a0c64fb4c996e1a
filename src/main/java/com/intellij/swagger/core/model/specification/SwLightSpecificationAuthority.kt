package com.intellij.swagger.core.model.specification

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwAuthority
import com.intellij.swagger.core.model.api.SwLazyResolvedElement
import com.intellij.swagger.core.model.api.SwLeafElement

/**
 * An authority known from the index (or a plain string), whose element is looked up on demand.
 */
open class SwLightSpecificationAuthority(
    override val authorityValue: SwLeafElement<String>,
    override val resolver: () -> PsiElement?,
) : SwAuthority, SwLazyResolvedElement {
    override fun toString(): String = authorityValue.value
}

/**
 * The authority of a specification that declares none: any host matches.
 */
class SwAuthorityPlaceholder : SwLightSpecificationAuthority(SwStringLeafElement.EMPTY, { null })
