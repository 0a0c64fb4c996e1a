/*
 * Builds the structure view of a specification file. The tree's root is an
 * OpenapiStructureViewElement that pairs the specification with its PSI file, so the file is the
 * top node.
 */
package com.intellij.swagger.core.structureView

import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.StructureViewModelBase
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.intellij.swagger.core.model.specification.SwSpecificationFile

/**
 * The structure of a specification file: its model elements under the file's node.
 */
internal class OpenapiStructureViewBuilder(private val specification: SwSpecificationFile, private val psiFile: PsiFile) :
  TreeBasedStructureViewBuilder() {
  /**
   * The editor may be null here; it is only handed on to StructureViewModelBase.
   */
  override fun createStructureViewModel(editor: Editor?): StructureViewModel =
    StructureViewModelBase(psiFile, editor, OpenapiStructureViewElement(specification, psiFile))
}
