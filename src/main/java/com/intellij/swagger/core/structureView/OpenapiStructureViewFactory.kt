package com.intellij.swagger.core.structureView

import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.psi.PsiFile

/**
 * Gives JSON and YAML specification files the OpenAPI structure view; other files get none from here.
 */
class OpenapiStructureViewFactory : PsiStructureViewFactory {
  override fun getStructureViewBuilder(psiFile: PsiFile): StructureViewBuilder? = getStructureViewBuilderOrNull(psiFile)
}
