package com.intellij.javascript.debugger

import com.google.common.base.CharMatcher
import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.Mappings
import org.jetbrains.debugger.sourcemap.SourceMap

/** Characters around a name in generated code that are no part of it: white space and punctuation. */
internal val NAME_TRIMMER: CharMatcher = CharMatcher.whitespace().or(CharMatcher.anyOf(",;:()[]{}<>"))

/**
 * Maps names in a source file to the names they have in the generated script, through the source map: the mappings at an
 * element's position give the generated text. The names found are kept, so variables the VM reports can be shown under their
 * source names.
 */
abstract class NameMapper(private val document: Document,
                          protected val generatedDocument: Document,
                          private val sourceMappings: Mappings,
                          protected val sourceMap: SourceMap,
                          protected val transpiledFile: VirtualFile?) {
  private var rawNameToSource: MutableMap<String, String>? = null

  /** The name in generated code of the element (an identifier or a named element); null when it maps to none. */
  open fun map(identifierOrNamedElement: PsiElement, saveMapping: Boolean = true): String? =
    doMap(identifierOrNamedElement, false, saveMapping)

  /** The generated name of the element from the mappings that start at it: the mapping's name, or the generated text when [mapBySourceCode]. */
  protected fun doMap(identifierOrNamedElement: PsiElement?, mapBySourceCode: Boolean, saveMapping: Boolean): String? {
    if (identifierOrNamedElement == null) {
      return null
    }
    val offset = identifierOrNamedElement.textOffset
    if (offset < 0 || offset > document.textLength) {
      return null
    }
    val line = document.getLineNumber(offset)
    val column = offset - document.getLineStartOffset(line)
    val mappings = ArrayList<MappingEntry>()
    sourceMappings.processMappingsInLine(line) { entry, _ ->
      if (sourceMappings.getColumn(entry) == column) {
        mappings.add(entry)
      }
      true
    }
    if (mappings.isEmpty()) {
      return null
    }

    val generatedName = if (mapBySourceCode) getGeneratedName(identifierOrNamedElement, generatedDocument, sourceMap, mappings)
    else extractName(mappings.first().name, identifierOrNamedElement)
    if (generatedName.isNullOrEmpty()) {
      return null
    }
    if (saveMapping) {
      val sourceName = identifierOrNamedElement.text
      if (sourceName != generatedName) {
        (rawNameToSource ?: HashMap<String, String>().also { rawNameToSource = it })[generatedName] = sourceName
      }
    }
    return generatedName
  }

  /** The name as it is in the generated code, taken from the raw mapping name; null when it is none. */
  protected abstract fun extractName(rawGeneratedName: CharSequence?, context: PsiElement?): String?

  /** The generated text the mappings of the element cover, as a name or expression; null when it is none. */
  protected abstract fun getGeneratedName(element: PsiElement, document: Document, sourceMap: SourceMap, mappings: List<MappingEntry>): String?

  /** Records that the generated name stands for the source name. */
  fun addMapping(generatedName: String, sourceName: String) {
    (rawNameToSource ?: HashMap<String, String>().also { rawNameToSource = it })[generatedName] = sourceName
  }

  /** The generated names found so far and the source names they stand for; null when none differ. */
  fun getRawNameToSource(): Map<String, String>? = rawNameToSource

  companion object {
    /** A piece of generated text without the punctuation around it; pieces before the last keep what follows them. */
    fun trimName(rawGeneratedName: CharSequence, isLastToken: Boolean): CharSequence =
      if (isLastToken) NAME_TRIMMER.trimFrom(rawGeneratedName) else NAME_TRIMMER.trimLeadingFrom(rawGeneratedName)
  }
}
