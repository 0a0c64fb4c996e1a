/*
 * Every member here has a default, so an element with no PSI has no schema, substitutes to itself,
 * and reports the UNKNOWN specification type.
 */
package com.intellij.swagger.core.model.api

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.swagger.core.detectSpecificationType
import com.intellij.swagger.core.SwSpecificationType

interface SwModelElement {
    val sourcePsi: PsiElement?
        get() = null

    fun getSchema(): SwObjectSchema? = null

    fun substitute(project: Project): SwModelElement? = this

    val specificationType: SwSpecificationType
        get() = sourcePsi?.containingFile?.detectSpecificationType() ?: SwSpecificationType.UNKNOWN
}
