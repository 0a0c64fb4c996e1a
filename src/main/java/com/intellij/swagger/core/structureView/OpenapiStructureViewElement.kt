/*
 * Structure view nodes for OpenAPI model elements. Each node pairs a model element with the PSI it
 * came from and shows it according to its kind. Its children are built each time they are asked
 * for, by walking the PSI with traverser(). Both getValue and navigation go to the PSI element,
 * not to the model.
 */
package com.intellij.swagger.core.structureView

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.navigation.ItemPresentation
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.api.SwSyntheticContainer
import com.intellij.swagger.core.model.api.SwUrl

/**
 * A node of the structure view for one model element. Its children are the shown model elements
 * below its PSI: nodes without a model element are looked through, model elements that are not shown
 * hide what lies below them.
 */
internal class OpenapiStructureViewElement(val modelElement: SwModelElement, val sourcePsi: PsiElement) : StructureViewTreeElement {
  override fun getValue(): Any = sourcePsi

  /**
   * Containers show as categories, urls as their string, and operations as their HTTP method, or
   * empty if it has none. Anything else shows the PSI's name, then the file name, then an empty
   * string.
   */
  override fun getPresentation(): ItemPresentation = when (modelElement) {
    is SwSyntheticContainer -> createCategoryPresentation(modelElement)
    is SwUrl -> createItemPresentation(modelElement.urlString)
    is SwHttpOperation -> createItemPresentation(modelElement.httpMethod.value.orEmpty())
    else -> createItemPresentation((sourcePsi as? PsiNamedElement)?.name ?: (sourcePsi as? PsiFile)?.name.orEmpty())
  }

  override fun getChildren(): Array<StructureViewTreeElement> {
    val traverser = traverser()
    // For a file node, the walk starts at the file's top-level value instead of the file PSI.
    val start = if (sourcePsi is PsiFile) traverser.getTopLevelValueOf(sourcePsi) else sourcePsi
    return shownElementsBelow(start).toList().toTypedArray()
  }

  /**
   * The filter keeps the start element out of its own children. A child without a model element is
   * looked through: getValueIfKeyValue steps to its value before the walk recurses.
   */
  private fun shownElementsBelow(psiElement: PsiElement?): Sequence<StructureViewTreeElement> =
    traverser().getValuesAsSequenceFrom(psiElement).filter { it != psiElement }.flatMap { child ->
      val childModel = SwElementProvider.getModelElement(child)
      when {
        childModel == null -> shownElementsBelow(traverser().getValueIfKeyValue(child))
        needShowElementInStructure(childModel) -> sequenceOf(OpenapiStructureViewElement(childModel, child))
        else -> emptySequence()
      }
    }

  override fun navigate(requestFocus: Boolean) {
    (sourcePsi as? Navigatable)?.navigate(requestFocus)
  }

  override fun canNavigate(): Boolean = (sourcePsi as? Navigatable)?.canNavigate() ?: false

  override fun canNavigateToSource(): Boolean = canNavigate()
}
