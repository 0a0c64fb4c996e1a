/*
 * Recovers the generated JavaScript name or expression that a source element maps to.
 * computeGeneratedName cuts the generated text between consecutive mappings; for an element whose
 * parent is named it hands the first span to doExtractName, otherwise it joins the trimmed spans
 * into one expression. Non-identifier text is accepted only when isValidExpression parses it as an
 * error-free expression without side effects.
 */
package com.intellij.javascript.debugger

import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSFlexAdapter
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.lang.javascript.psi.util.SideEffectChecker
import com.intellij.lang.javascript.refactoring.JSNamesValidation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.debugger.sourcemap.MappingEntry
import org.jetbrains.debugger.sourcemap.SourceMap

/**
 * Runs under a read action. For text holding an assignment, the element's place relative to the
 * '=' in its nearest ancestor containing one picks a side: on the left, the first identifier
 * token, so a=b gives a; otherwise the text after the first '=', giving b.
 */
internal fun doExtractName(rawGeneratedName: CharSequence?, context: PsiElement?): String? {
  return ApplicationManager.getApplication().runReadAction<String> {
    if (rawGeneratedName == null) {
      return@runReadAction null
    }
    var generatedName = NAME_TRIMMER.trimFrom(rawGeneratedName)
    if (generatedName.indexOf('=') > 0 && context != null) {
      var eqExpr: PsiElement = context
      while (!eqExpr.textContains('=') && eqExpr.parent != null) {
        eqExpr = eqExpr.parent
      }
      val eqPos = eqExpr!!.text.indexOf('=')
      if (eqPos == -1) {
        return@runReadAction null
      }

      val elementPos = eqExpr.text.indexOf(context.text)
      if (elementPos < eqPos) {
        val lexer = JSFlexAdapter(DialectOptionHolder.JS_WITH_JSX)
        lexer.start(generatedName)
        while (true) {
          // Text with no identifier token ends the loop and goes on whole to the checks below.
          val tokenType = lexer.tokenType ?: break
          if (tokenType == JSTokenTypes.IDENTIFIER) {
            return@runReadAction lexer.tokenText
          }
          lexer.advance()
        }
      }
      else {
        generatedName = generatedName.substringAfter('=')
      }
    }

    if (JSNamesValidation.isIdentifierName(generatedName)) {
      return@runReadAction generatedName
    }

    // Other text counts only for an element whose parent is named, and only as a valid expression.
    if (context != null && context.parent is PsiNamedElement) {
      if (isValidExpression(generatedName, context)) {
        return@runReadAction generatedName
      }
    }

    return@runReadAction null
  }
}

internal fun computeGeneratedName(element: PsiElement, generatedDocument: Document, sourceMap: SourceMap, mappings: List<MappingEntry>): String? {
  val isNamedElement = element.parent is PsiNamedElement
  if (isNamedElement && mappings.size > 1) {
    // if element is named element only (singular) mapping can point to this element
    return null
  }

  val charSequence = generatedDocument.immutableCharSequence

  var result: CharSequence? = null
  var expressionBuilder: StringBuilder? = null
  for (i in 0 until mappings.size) {
    val mapping = mappings[i]
    // The next mapping comes from the list, else the next one on the same generated line in the
    // whole map.
    var nextMapping = mappings.getOrNull(i + 1)
    if (nextMapping == null) {
      nextMapping = sourceMap.generatedMappings.getNextOnTheSameLine(mapping)
    }
    val generatedLineStartOffset = generatedDocument.getLineStartOffset(mapping.generatedLine)
    val start = generatedLineStartOffset + mapping.generatedColumn
    // E.g. a mapping at column 4 and the next at column 7 of a line starting at offset 100 give
    // the span 104 to 107.
    var end = computeEnd(mapping, generatedDocument, generatedLineStartOffset, nextMapping)
    if (nextMapping != null) {
      // start > end means the mappings go backwards or the line offsets are inconsistent.
      if (start > end) {
        LOG.warn("incorrect sourcemap, backwards mappings for named element " + element.text)
        return null
      }
      // we must be sure that nextMapping begins from new name
      if (isNamedElement && start == end) {
        var m: MappingEntry? = nextMapping
        do {
            m = sourceMap.generatedMappings.getNext(m!!)
            end = computeEnd(mapping, generatedDocument, generatedLineStartOffset, m)
        } while (start == end && m != null)
      }
    }

    val name = charSequence.subSequence(start, end)
    if (isNamedElement) {
      return doExtractName(name, element)
    }
    else {
      if (expressionBuilder == null) {
        expressionBuilder = StringBuilder()
        result = expressionBuilder
      }
      // A lone dot joins member accesses untrimmed; trimName is told whether this is the last
      // span.
      if (name.length == 1 && name[0] == '.') {
        expressionBuilder!!.append('.')
      }
      else {
        expressionBuilder!!.append(NameMapper.trimName(name, i + 1 == mappings.size))
      }
    }
  }

  if (isValidExpression(result.toString(), element)) {
    return result.toString()
  }
  else {
    return null
  }
}

/**
 * False when the text does not parse as an ES6 expression in the context, has error elements or
 * may have side effects.
 */
private fun isValidExpression(generatedCode: String, context: PsiElement): Boolean {
  return ApplicationManager.getApplication().runReadAction<Boolean> {
    ((JSChangeUtil.tryCreateExpressionWithContext(generatedCode, context, JavaScriptSupportLoader.ECMA_SCRIPT_6)?.psi as? JSExpression)?.let {
      !PsiTreeUtil.hasErrorElements(it) && !SideEffectChecker.mayHaveSideEffects(it)
    }) ?: false
  }
}

/**
 * The span ends at the next mapping's column when that is on the same line, else at the line's
 * end.
 */
private fun computeEnd(mapping: MappingEntry, generatedDocument: Document, generatedLineStartOffset: Int, nextMapping: MappingEntry?): Int {
    return if (nextMapping == null || nextMapping.generatedLine != mapping.generatedLine) generatedDocument.getLineEndOffset(mapping.generatedLine) else generatedLineStartOffset + nextMapping.generatedColumn
}
