/*
 * Shows the implicit value of each TypeScript enum member that lacks an initializer, as an inline
 * " = value" hint after its name. The collector handles one element at a time and computes the
 * member's constant value. It formats a number like the nearest earlier member that has an
 * initializer. It then attaches two payloads, a smart pointer to the member and the shown text,
 * which the add-enum-value inlay action reads back by the keys declared here.
 */
package com.intellij.lang.typescript.editing

import com.intellij.codeInsight.hints.declarative.InlayHintsCollector
import com.intellij.codeInsight.hints.declarative.InlayHintsProvider
import com.intellij.codeInsight.hints.declarative.InlayPayload
import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import com.intellij.codeInsight.hints.declarative.InlineInlayPosition
import com.intellij.codeInsight.hints.declarative.PsiPointerInlayActionPayload
import com.intellij.codeInsight.hints.declarative.SharedBypassCollector
import com.intellij.codeInsight.hints.declarative.StringInlayActionPayload
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField
import com.intellij.lang.typescript.intentions.TypeScriptAddExplicitEnumValuesIntention
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.util.ArrayUtil

class TypeScriptDeclarativeEnumValuesInlayProvider : InlayHintsProvider {
  companion object {
    /**
     * The inlay action matches this provider id and looks up both payloads by these keys, so both
     * sides must use the same strings or the action stays hidden.
     */
    const val PROVIDER_ID = "ts.enum.hints"
    const val ENUM_ENTRY_TEXT_PAYLOAD = "ts.enum.text.payload"
    const val ENUM_FIELD_PSI_PAYLOAD = "ts.enum.psi.payload"
  }

  override fun createCollector(file: PsiFile, editor: Editor): InlayHintsCollector {
    return object : SharedBypassCollector {
      override fun collectFromElement(element: PsiElement, sink: InlayTreeSink) {
        if (element !is TypeScriptEnumField) return
        // Members with an explicit initializer already show their value in the code, so they get
        // no hint.
        if (element.initializer != null) return
        val numberFormat = getNumberFormat(element)
        val constantValue = element.constantValue
        // Numeric values go through toInt before formatting, so any fraction is lost; non-numeric
        // constants fall back to their string form, and a member with neither gets no hint.
        val stringRepresentation = constantValue.numericValue?.let { TypeScriptAddExplicitEnumValuesIntention.formatNumber(it.toInt(), numberFormat) }
                                   ?: constantValue.asString
        if (stringRepresentation == null) return

        val nameIdentifier = element.nameIdentifier ?: return

        // A smart pointer is stored instead of the element so the action can find the member again
        // after edits, or get null if it is gone.
        val pointer = SmartPointerManager.createPointer(element)
        // The hint sits at the end of the name, so a name "B" ending at offset 10 puts " = 1" at
        // offset 10.
        val position = InlineInlayPosition(nameIdentifier.textRange.endOffset, true)
        sink.addPresentation(position,
                             listOf(InlayPayload(ENUM_FIELD_PSI_PAYLOAD, PsiPointerInlayActionPayload(pointer)),
                                    InlayPayload(ENUM_ENTRY_TEXT_PAYLOAD, StringInlayActionPayload(stringRepresentation))),
                             tooltip = null, hasBackground = true) {
          text(" = ")
          text(stringRepresentation)
        }
      }

      // Takes the number format of the nearest preceding field that has an initializer, decimal otherwise.
      private fun getNumberFormat(element: TypeScriptEnumField): TypeScriptAddExplicitEnumValuesIntention.NumberFormat {
        // Decimal stays when the member has no owner, is first (index 0), is not found (index -1)
        // or no earlier member has an initializer.
        var numberFormat: TypeScriptAddExplicitEnumValuesIntention.NumberFormat = TypeScriptAddExplicitEnumValuesIntention.NumberFormat.Dec
        val fieldIndex: Int
        val enum = element.owner
        if (enum != null) {
          val fields = enum.fields
          fieldIndex = ArrayUtil.indexOf(fields, element)
          if (fieldIndex > 0) {
            run {
              var i = fieldIndex - 1
              // Walks backward so the closest initialized member wins; in A = 0x1, B = 5, C,
              // member C takes the format of B.
              while (i >= 0) {
                val jsExpression = fields[i].initializer
                if (jsExpression != null) {
                  numberFormat = TypeScriptAddExplicitEnumValuesIntention.getNumberFormat(jsExpression)
                  break
                }
                i--
              }
            }
          }
        }
        return numberFormat
      }
    }
  }
}
