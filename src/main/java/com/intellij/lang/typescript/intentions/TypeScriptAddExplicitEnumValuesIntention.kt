package com.intellij.lang.typescript.intentions

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField
import com.intellij.psi.PsiDocumentManager

/**
 * Writes the values of enum members out: the value a member counts on to is put after its name,
 * numbers in the format of the member initializer before it.
 */
class TypeScriptAddExplicitEnumValuesIntention {
  enum class NumberFormat(val prefix: String, val radix: Int) {
    Dec("", 10), Hex("0x", 16), Oct("0o", 8), Bin("0b", 2)
  }

  companion object {
    /** The format a number literal is written in; decimal for anything else. */
    @JvmStatic
    fun getNumberFormat(expression: JSExpression): NumberFormat {
      val text = expression.text.lowercase()
      return NumberFormat.entries.firstOrNull { it.prefix.isNotEmpty() && text.startsWith(it.prefix) } ?: NumberFormat.Dec
    }

    @JvmStatic
    fun formatNumber(value: Int, format: NumberFormat): String {
      val digits = Integer.toString(Math.abs(value), format.radix)
      return (if (value < 0) "-" else "") + format.prefix + (if (format == NumberFormat.Hex) digits.uppercase() else digits)
    }

    /** Puts ` = value` after the member's name, in its file's document. */
    @JvmStatic
    fun appendEnumValue(field: TypeScriptEnumField, value: String) {
      val nameIdentifier = field.nameIdentifier ?: return
      val file = field.containingFile
      val documentManager = PsiDocumentManager.getInstance(field.project)
      val document = documentManager.getDocument(file) ?: return
      document.insertString(nameIdentifier.textRange.endOffset, " = $value")
      documentManager.commitDocument(document)
    }
  }
}
