/*
 * Adds an optional "add imports" step to live template expansion in JavaScript-like contexts. The
 * choice is stored in the template's USE_STATIC_IMPORT_IF_POSSIBLE property, read and written
 * through isEnabled and setEnabled, and processText acts only while that property is set.
 */
package com.intellij.lang.javascript.liveTemplates

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.impl.TemplateContext
import com.intellij.codeInsight.template.impl.TemplateContextTypes
import com.intellij.codeInsight.template.impl.TemplateOptionalProcessor
import com.intellij.lang.ecmascript6.psi.impl.applyUnambiguousImportsAsync
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.macro.JSMacroUtil
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.RangeMarker
import com.intellij.openapi.project.Project

class JSAutoImportsOptionProcessor : TemplateOptionalProcessor {
  override fun processText(
    project: Project,
    template: Template,
    document: Document,
    templateRange: RangeMarker,
    editor: Editor
  ) {
    // When the option is off, the inserted template text is left untouched.
    if (!template.getValue(Template.Property.USE_STATIC_IMPORT_IF_POSSIBLE)) {
      return
    }

    // The marker's current range covers the expanded template text, so only that span is handed on
    // for import handling.
    val range = templateRange.textRange
    applyUnambiguousImportsAsync(project, range, document, editor)
  }

  override fun getOptionName(): String = JavaScriptBundle.message("template.add.imports")

  override fun isEnabled(template: Template) = template.getValue(Template.Property.USE_STATIC_IMPORT_IF_POSSIBLE)

  override fun setEnabled(template: Template, value: Boolean) {
    template.setValue(Template.Property.USE_STATIC_IMPORT_IF_POSSIBLE, value)
  }

  override fun isVisible(template: Template, context: TemplateContext): Boolean {
    // The option is shown when at least one enabled context type is JavaScript-like; with no such
    // context it stays hidden.
    for (contextType in TemplateContextTypes.getAllContextTypes()) {
      if (context.isEnabled(contextType) && JSMacroUtil.isJSLikeContext(contextType)) return true
    }

    return false
  }
}
