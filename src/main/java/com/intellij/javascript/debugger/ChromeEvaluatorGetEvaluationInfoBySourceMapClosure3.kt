/*
 * Given an in-memory file, wraps its text in a document and asks computeGeneratedName for the
 * generated-code name of the PSI element, using the script's source map and the given mappings;
 * the result becomes an ExpressionInfo spanning the element's text range, or null when no name is
 * found.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.testFramework.LightVirtualFile
import com.intellij.xdebugger.evaluation.ExpressionInfo
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.sourcemap.MappingEntry

internal class ChromeEvaluatorGetEvaluationInfoBySourceMapClosure3(private val element: PsiElement,
                                                                   private val script: Script,
                                                                   private val mappings: List<MappingEntry>) : (VirtualFile) -> ExpressionInfo? {
  override fun invoke(file: VirtualFile): ExpressionInfo? {
    // The cast requires a LightVirtualFile; any other VirtualFile throws ClassCastException here.
    val document = DocumentImpl((file as LightVirtualFile).content, true)
    // Precondition: the script must already have a source map, otherwise this throws.
    val sourceMap = script.sourceMap!!
    val expression = computeGeneratedName(element, document, sourceMap, mappings)
    return expression?.let {
      ExpressionInfo(element.textRange, it, null)
    }
  }
}
