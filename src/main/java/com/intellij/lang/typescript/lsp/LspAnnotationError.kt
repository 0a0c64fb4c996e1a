/*
 * Adapts one LSP diagnostic and its quick fixes into a JavaScript annotation error, exposing the
 * diagnostic's range, message, category and highlight type. The plain message and the HTML tooltip
 * are computed once at construction. The tooltip comes from parsing the message together with the
 * numeric diagnostic code. getHighlightType combines the description, that code and getCategory's
 * result.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.lang.javascript.integration.JSAnnotationRangeError
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.languageService.DiagnosticMessageWithConcatenatedItemsParser
import com.intellij.lang.typescript.compiler.languageService.LanguageServiceInfo
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceAnnotationResult
import com.intellij.lang.typescript.library.TypeScriptServiceDirectoryWatcher
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil
import com.intellij.platform.lsp.impl.highlighting.DiagnosticAndQuickFixes
import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DiagnosticSeverity

open class LspAnnotationError(
  project: Project,
  diagnosticAndQuickFixes: DiagnosticAndQuickFixes,
  @NlsSafe private val path: String?,
  @NlsSafe private val source: String?,
) : JSAnnotationRangeError {
  private val diagnostic: Diagnostic = diagnosticAndQuickFixes.diagnostic

  val quickFixes: List<IntentionAction> = diagnosticAndQuickFixes.quickFixes

  /**
   * Read once at construction, so later changes to this setting do not affect existing instances;
   * it only matters for Hint severity in getCategory.
   */
  private val showSuggestions = TypeScriptCompilerSettings.getSettings(project).isShowSuggestions

  @NlsSafe
  private val simpleError = StringUtil.notNullize(diagnostic.message, "error").trim()

  @NlsSafe
  private val tooltip = run {
    val items = DiagnosticMessageWithConcatenatedItemsParser.parse(
      simpleError,
      diagnostic.code?.right ?: -1,
      project,
      LanguageServiceInfo(
        TypeScriptServiceDirectoryWatcher.getService(project).defaultServicePath,
        "5.2.2",
        null
      )
    )
    // For a source "ts" the tooltip is prefixed with "ts: "; with no source there is no prefix.
    val serviceName = if (source != null) "$source: " else ""
    DiagnosticMessageWithConcatenatedItemsParser.messageItemsToHtml(items, serviceName, project)
  }

  override fun getDescription(): @NlsSafe String = (if (source != null) "$source: $simpleError" else simpleError)

  override fun getTooltipText(): @NlsSafe String? = tooltip

  override fun getHighlightType(): ProblemHighlightType? = TypeScriptLanguageServiceAnnotationResult.getHighlightingTypeByCode(
    description, diagnostic.code?.right ?: -1, getCategory())

  /**
   * LSP positions are zero-based lines and characters and are passed through unchanged.
   */
  override fun getLine(): Int = diagnostic.range.start.line

  override fun getColumn(): Int = diagnostic.range.start.character

  override fun getEndLine(): Int = diagnostic.range.end.line

  override fun getEndColumn(): Int = diagnostic.range.end.character

  override fun getAbsoluteFilePath(): String? = path

  /**
   * The Information severity and a null severity both fall through to "info".
   */
  override fun getCategory(): String = when (diagnostic.severity) {
    DiagnosticSeverity.Error -> "error"
    DiagnosticSeverity.Warning -> "warning"
    DiagnosticSeverity.Hint -> if (showSuggestions) "suggestion" else "info"
    else -> "info"
  }
}
