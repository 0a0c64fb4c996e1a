package com.intellij.swagger.core.model.specification

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.createPointer
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwLeafElement

/**
 * A text value of the specification; a missing value reads as the empty string. Two leaves are
 * equal when their values are, wherever they were read from.
 */
class SwStringLeafElement(rawValue: String?, override val psiPointer: SmartPsiElementPointer<out PsiElement>?) :
    SwLeafElement<String>, SwElementWithPointer {

    override val value: String = rawValue.orEmpty()

    override fun hasContent(): Boolean = value.isNotEmpty()

    fun transformValue(transformation: (String) -> String): SwStringLeafElement = SwStringLeafElement(transformation(value), psiPointer)

    override fun equals(other: Any?): Boolean = other is SwStringLeafElement && other.value == value

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value

    companion object {
        val EMPTY: SwStringLeafElement = SwStringLeafElement(null, null)
    }
}

/**
 * A yes/no value of the specification.
 */
class SwBooleanLeafElement(override val value: Boolean, override val psiPointer: SmartPsiElementPointer<out PsiElement>?) :
    SwLeafElement<Boolean>, SwElementWithPointer {

    override fun hasContent(): Boolean = true

    override fun equals(other: Any?): Boolean = other is SwBooleanLeafElement && other.value == value

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value.toString()
}

fun String.wrapToLeafElement(sourceElement: PsiElement?): SwLeafElement<String> =
    SwStringLeafElement(this, sourceElement?.createPointer())

/**
 * Reads the text as a boolean; a missing or other text gives [defaultValue].
 */
fun SwLeafElement<String>.wrapToLeafElement(defaultValue: Boolean): SwLeafElement<Boolean> =
    SwBooleanLeafElement(value.toBooleanStrictOrNull() ?: defaultValue, (this as? SwElementWithPointer)?.psiPointer)
