/*
 * Decides whether an unresolved reference at an editor offset should be auto-imported on the fly,
 * and whether unambiguous imports are enabled for a file. computeAutoImportAtOffset finds an
 * unresolved importable reference and rejects it if it carries the no-hint flag or sits in an
 * unaccepted context. Otherwise it returns the supplier that performs the import. Both checks
 * choose between the TypeScript and JavaScript settings by dialect, and the JavaScript case also
 * requires an ES6 external module.
 */
package com.intellij.lang.typescript.psi

import com.intellij.codeInsight.daemon.ReferenceImporter
import com.intellij.lang.ecmascript6.psi.impl.getSupplier
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil
import com.intellij.lang.html.HtmlCompatibleFile
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.modules.imports.JSImportAction
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.resolve.JSImportHandlingUtil
import com.intellij.lang.javascript.settings.JSApplicationSettings
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.util.function.BooleanSupplier

class ES6ReferenceImporter : ReferenceImporter {
  override fun computeAutoImportAtOffset(editor: Editor, file: PsiFile, offset: Int, allowCaretNearReference: Boolean): BooleanSupplier? {
    val reference = JSImportHandlingUtil.findUnresolvedImportableReference(editor, file, offset)

    if (reference == null) return null
    // Comparing with TRUE treats missing user data the same as false, so only an explicit flag
    // suppresses the hint.
    if (java.lang.Boolean.TRUE == reference.getUserData<Boolean>(JSImportAction.NO_HINT_KEY)) return null

    if (!isAcceptableContext(file, reference)) return null

    return getSupplier(reference, editor)
  }

  override fun isAddUnambiguousImportsOnTheFlyEnabled(file: PsiFile): Boolean {
    val settings = JSApplicationSettings.getInstance()
    if (file is JSFile) {
      // For TypeScript the setting alone decides. For JavaScript the setting and the ES6
      // external-module check must both hold.
      return if (DialectDetector.isTypeScript(file)) {
        settings.hasTSUnambiguousImportsOnTheFlyEffective(file.getProject())
      }
      else {
        settings.hasJSUnambiguousImportsOnTheFlyEffective(file.getProject()) && ES6PsiUtil.isExternalModule(file)
      }
    }
    if (file is HtmlCompatibleFile) {
      // For HTML-compatible files either setting is enough.
      return settings.hasTSUnambiguousImportsOnTheFlyEffective(file.getProject()) ||
             settings.hasJSUnambiguousImportsOnTheFlyEffective(file.getProject())
    }
    return false
  }

  private fun isAcceptableContext(file: PsiFile, element: PsiElement): Boolean {
    // JS files pass here unconditionally. For other files, the dialect and external module are
    // judged from the reference element rather than from the file.
    if (file is JSFile) return true

    val settings = JSApplicationSettings.getInstance()
    return if (DialectDetector.isTypeScript(element))
      settings.hasTSUnambiguousImportsOnTheFlyEffective(file.getProject())
    else settings.hasJSUnambiguousImportsOnTheFlyEffective(file.getProject()) && ES6PsiUtil.findExternalModule(element) != null
  }
}
