/*
 * Maps a source element to its name in generated code for a source-mapped JavaScript file, passing
 * name extraction and generated-name computation to doExtractName and computeGeneratedName and
 * choosing, per element, whether to map by source code.
 */
package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.JSThisExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.Mappings
import org.jetbrains.debugger.sourcemap.SourceMap

class JavaScriptNameMapper(document: Document, generatedDocument: Document, mappingList: Mappings, map: SourceMap, transpiledFile: VirtualFile?) : NameMapper(document, generatedDocument, mappingList, map, transpiledFile) {
  override fun extractName(rawGeneratedName: CharSequence?, context: PsiElement?) = doExtractName(rawGeneratedName, context)

  override fun getGeneratedName(element: PsiElement, document: Document, sourceMap: SourceMap, mappings: List<MappingEntry>) = computeGeneratedName(element, document, sourceMap, mappings)

  /**
   * Registry flags decide mapping by source code, with a separate key for this expressions; when
   * that is off and the map has no name mappings, the result is null.
   */
  override fun map(identifierOrNamedElement: PsiElement, saveMapping: Boolean): String? {
    val mapBySourceCode = if (identifierOrNamedElement is JSThisExpression) {
      Registry.`is`("js.debugger.map.this.by.source.code", false)
    }
    else {
      Registry.`is`("js.debugger.name.mappings.by.source.code", false)
    }
    if (!sourceMap.hasNameMappings && !mapBySourceCode) {
      return null
    }

    if (identifierOrNamedElement is JSVariable) {
      // search for first defined name
      doMap(identifierOrNamedElement.lastChild, mapBySourceCode, saveMapping)
      // The last child is mapped first, but only the first child's result is returned.
      return doMap(identifierOrNamedElement.firstChild, mapBySourceCode, saveMapping)
    }
    else {
      return doMap(identifierOrNamedElement, mapBySourceCode, saveMapping)
    }
  }
}
