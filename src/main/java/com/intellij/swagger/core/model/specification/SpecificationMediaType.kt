package com.intellij.swagger.core.model.specification

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwContentType
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwMediaType
import com.intellij.swagger.core.model.api.SwObjectSchema

/**
 * A media type: an item of a `consumes`/`produces` list or a key of a `content` map.
 */
class SpecificationMediaType(override val psiPointer: SmartPsiElementPointer<out PsiElement>?) : SwMediaType, SwElementWithPointer {
  override val type: String
    get() = findAndGetText(false).value

  override val name: SwLeafElement<String>
    get() = findAndGetText(false)

  /** The schema of the content of this type (a key of a `content` map). */
  override fun getSchema(): SwObjectSchema? = SwElementProvider.getModelElement(find(SwPathsProvider::SCHEMA)) as? SwObjectSchema

  override fun equals(other: Any?): Boolean = other is SwMediaType && other.type == type

  override fun hashCode(): Int = type.hashCode()
}

/**
 * The `contentType` value of an encoding.
 */
class SpecificationContentType(override val psiPointer: SmartPsiElementPointer<out PsiElement>?) : SwContentType, SwElementWithPointer {
  override val typeValue: SwLeafElement<String>
    get() = findAndGetText(true)
}
