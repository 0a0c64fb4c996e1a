/*
 * Models an HTTP operation whose url and method string are known up front from the index, while
 * its PSI element comes from the resolver only when sourcePsi is read. consumes first resolves
 * sourcePsi, then uses its project to call substitute, which looks up the full model operation for
 * that PSI through SwElementProvider and returns its consumes; a null at any step yields an empty
 * list.
 */
package com.intellij.swagger.core.model.specification.light

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwLazyResolvedElement
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwMediaType
import com.intellij.swagger.core.model.specification.SpecificationHttpOperation
import com.intellij.swagger.core.model.specification.SwStringLeafElement

internal class SwLazyResolvedHttpOperation(
  override val url: String,
  private val httpMethodString: String,
  override val resolver: () -> PsiElement?,
) : SpecificationHttpOperation(null), SwLazyResolvedElement {

  override val consumes: Collection<SwMediaType>
    get() = sourcePsi?.project?.let { substitute(it)?.consumes } ?: emptyList()

  /**
   * A new leaf with no PSI anchor is built on each access from the stored method string.
   */
  override val httpMethod: SwLeafElement<String>
    get() = SwStringLeafElement(httpMethodString, null)

  override val sourcePsi: PsiElement?
    // Both supertypes supply sourcePsi, so the lazy resolver's version is picked explicitly.
    get() = super<SwLazyResolvedElement>.sourcePsi

  /**
   * Null when the model element for the resolved PSI is not a SpecificationHttpOperation.
   */
  override fun substitute(project: Project): SpecificationHttpOperation? {
    return SwElementProvider.getModelElement(sourcePsi) as? SpecificationHttpOperation
  }
}
