/*
 * Turns plain type, statement or name text into HTML for tooltips, optionally wrapped in a themed
 * code span or block. highlightTypeOrStmt goes through highlightImpl, which runs the suspend
 * pipeline doHighlightWithTimeoutAndFallback from blocking code. That pipeline first tries to
 * parse the text as a type element, reformats it with cloned settings and highlights it; otherwise
 * it highlights the text as JavaScript content. When doHighlight returns null or the registry
 * timeout expires, the result is escaped plain lines. PSI access goes through projectReadAction,
 * which yields null once the project is disposed.
 */
package com.intellij.lang.javascript.documentation

import com.intellij.application.options.CodeStyle
import com.intellij.lang.Language
import com.intellij.lang.documentation.DocumentationSettings
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.validation.JSTooltipWithHtmlHighlighter
import com.intellij.lang.typescript.formatter.TypeScriptCodeStyleSettings
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.FontPreferences
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.richcopy.HtmlSyntaxInfoUtil
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.codeStyle.CodeStyleSettingsManager
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.ColorUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.xml.util.XmlStringUtil
import java.awt.Color
import kotlin.math.abs
import kotlinx.coroutines.withTimeoutOrNull
import java.util.regex.Pattern

/**
 * Matches text that is only a number with optional surrounding whitespace, e.g. ' 42 '; such text
 * is returned unhighlighted.
 */
internal val SKIP_HTML_HIGHLIGHT_PATTERN: Pattern = Pattern.compile("^\\s*\\d+\\s*$")

class JSTooltipWithHtmlHighlighterImpl(private val project: Project)
  : JSTooltipWithHtmlHighlighter {

  override fun highlightTypeOrStmt(typePlainText: String, wrapWithCodeTag: Boolean): String {
    val htmlCode = highlightImpl(typePlainText, project)
    return if (wrapWithCodeTag) {
      wrapWithCodeTag(htmlCode, shouldWrapWithBlock(typePlainText, htmlCode))
    }
    else htmlCode
  }

  // Names are always wrapped inline, never as a block.
  override fun highlightName(name: String, element: PsiElement, wrapWithCodeTag: Boolean): String {
    val htmlCode = JSQuickNavigateBuilder.buildHtmlForName(element, name)
    return if (wrapWithCodeTag) {
      wrapWithCodeTag(htmlCode, false)
    }
    else htmlCode
  }

  override fun highlightWithLexer(text: String, language: Language, wrapWithCodeTag: Boolean): String {
    val htmlCode = HtmlSyntaxInfoUtil.getHighlightedByLexerAndEncodedAsHtmlCodeSnippet(project, language, text, 1.0f)
    return if (wrapWithCodeTag) {
      wrapWithCodeTag(htmlCode, shouldWrapWithBlock(text, htmlCode))
    }
    else htmlCode
  }

  override fun applyAttributes(text: String, textAttributesKey: TextAttributesKey, wrapWithCodeTag: Boolean): String {
    val htmlCode = HtmlSyntaxInfoUtil.getStyledSpan(textAttributesKey, text, DocumentationSettings.getHighlightingSaturation(false))
    return if (wrapWithCodeTag) {
      wrapWithCodeTag(htmlCode, shouldWrapWithBlock(text, htmlCode))
    }
    else htmlCode
  }

  override fun wrapWithCodeTag(text: String, isBlock: Boolean): String {
    return wrapToCodeTagsForTooltip(text, isBlock)
  }

  // Both non-number branches end in doHighlightWithTimeoutAndFallback. An existing progress
  // indicator is reused as is; otherwise the call runs under a fresh ProgressIndicatorBase.
  private fun highlightImpl(typePlainText: String, project: Project): String {
    return when {
      SKIP_HTML_HIGHLIGHT_PATTERN.matcher(typePlainText).matches() -> {
        typePlainText
      }
      ProgressManager.getInstance().progressIndicator != null -> {
        runBlockingCancellable {
          doHighlightWithTimeoutAndFallback(typePlainText, project)
        }
      }
      else -> {
        ProgressManager.getInstance().runProcess(Computable<String> {
          runBlockingCancellable { highlightImplFallback(typePlainText, project) }
        }, ProgressIndicatorBase())
      }
    }
  }

  // With a threshold of 50, a 60-character type gets a block; a short type also gets one if its
  // HTML already contains a <br> tag.
  private fun shouldWrapWithBlock(originalCode: String, htmlCode: String): Boolean {
    return originalCode.length > minCodeLengthToMultiline || htmlCode.contains("<br")
  }

  // A timeout and a null result from doHighlight both lead to the escaped plain-text fallback, so
  // this never returns null.
  internal suspend fun doHighlightWithTimeoutAndFallback(code: String, project: Project): String {
    val timeout = Registry.get("ts.highlightCodeInErrorTooltips.timeout").asInteger()
    return withTimeoutOrNull(timeout.toLong()) {
      doHighlight(code, project)
    } ?: simpleLinesFallback(code)
  }

  // Returns null when the project is disposed, when a PSI step yields nothing, or when the parsed
  // text has errors.
  private suspend fun doHighlight(code: String, project: Project): String? {
    val fakeText: String?
    val jsElement: JSElement

    val typeElement = projectReadAction(project, TypeElementCreator(code, project))
    // A type element that parses without errors takes the type path; otherwise the code is parsed
    // as JavaScript content below.
    if (typeElement != null && !hasErrors(project, typeElement)) {
      // The pointer is taken before reformatting so the element can be resolved again after the
      // tree changes.
      val pointer = projectReadAction(project, SmartPointerCreator(typeElement)) ?: return null
      val codeStyleSettings = projectReadAction(project, ContainingFileGetter(typeElement))?.let {
        CodeStyle.getSettings(it)
      } ?: return null

      // The settings are cloned so the wrap overrides apply only to this reformat, which
      // ReformatTypeElement runs with them as local settings.
      val tsCodeStyle = CodeStyleSettingsManager.getInstance(project).cloneSettings(codeStyleSettings)
      val tsTempSettings = tsCodeStyle.getCustomSettings(TypeScriptCodeStyleSettings::class.java)
      tsTempSettings.OBJECT_LITERAL_WRAP = CommonCodeStyleSettings.DO_NOT_WRAP
      // Object types wrap once the code reaches the threshold (>=), while shouldWrapWithBlock
      // needs it to be exceeded (>).
      tsTempSettings.OBJECT_TYPES_WRAP = if (code.length >= minCodeLengthToMultiline) CommonCodeStyleSettings.WRAP_ALWAYS else CommonCodeStyleSettings.DO_NOT_WRAP
      projectReadAction(project, ReformatTypeElement(project, tsCodeStyle, typeElement))

      val afterTypeElement = projectReadAction(project, PointerElementGetter(pointer)) ?: return null
      // The type is placed in a declaration to be highlighted in context; the offsets then select
      // only the type, e.g. 9 to 9 plus the type's length.
      val prefix = "let foo: "
      val fakeText1 = projectReadAction(project, TextGetter(afterTypeElement)) ?: return null
      fakeText = prefix + fakeText1
      val startOffset = prefix.length
      val endOffset = fakeText.length
      // Uses plain readAction rather than projectReadAction, so this step does not check for
      // disposal.
      return readAction(HtmlHighlightingGetter(afterTypeElement, fakeText, startOffset, endOffset))?.toString() ?: return null
    }
    else {
      // Fallback path: the whole code is highlighted from offset 0 as JavaScript content, and
      // rejected if it has errors.
      jsElement = projectReadAction(project, JsElementCreator(project, code)) ?: return null
      if (hasErrors(project, jsElement)) {
        return null
      }
      fakeText = jsElement.text
    }

    return projectReadAction(project, JsElementHtmlHighlighting(jsElement, fakeText))?.toString() ?: return null
  }

  // Read from the registry on every access, so a changed value is picked up on the next call.
  private val minCodeLengthToMultiline: Int
    get() = Registry.get("ts.highlightCodeInErrorTooltips.minCodeLengthToMultiline").asInteger()

  private fun wrapToCodeTagsForTooltip(codeInnerHtml: String, isBlock: Boolean): String {
    val scheme = EditorColorsManager.getInstance().globalScheme
    val codeBg = codeFragmentBg
    val codeBgHex = "#" + UIUtil.colorToHex(codeBg)
    val codeFgHex = "#" + UIUtil.colorToHex(scheme.defaultForeground)
    val fontFamily = scheme.editorFontName
    // One point below the default size as a percentage; a default of 13 would give
    // round(100*12/13) = 92%.
    val fontSizePercent = Math.round(100.0 * (FontPreferences.DEFAULT_FONT_SIZE - 1) / FontPreferences.DEFAULT_FONT_SIZE).toInt()

    return if (isBlock) """<div style="background-color: $codeBgHex; color: $codeFgHex; padding: 6px; margin-top: 3px; margin-bottom: 2px; font-family: $fontFamily; font-size: $fontSizePercent%;">$codeInnerHtml</div>"""
    else """<span style="background-color: $codeBgHex; color: $codeFgHex; font-family: $fontFamily; font-size: $fontSizePercent%; padding: 1px 4px; margin: 1px 0px;">$codeInnerHtml</span>"""
  }

  // Uses the tooltip action background. On a light tooltip (luminance above 0.5) whose luminance
  // is within 0.1 of it, the brightness is scaled by 0.98 when the tooltip is brighter and by 1.02
  // otherwise.
  private val codeFragmentBg: Color
    get() {
      val actionBg = UIUtil.getToolTipActionBackground()
      val tooltipBg = JBUI.CurrentTheme.Editor.Tooltip.BACKGROUND
      val tooltipLuminance = ColorUtil.getLuminance(tooltipBg)
      val actionLuminance = ColorUtil.getLuminance(actionBg)
      val diff = tooltipLuminance - actionLuminance

      return if (tooltipLuminance > 0.5 && abs(diff) < 0.1) {
        if (diff > 0) {
          ColorUtil.hackBrightness(actionBg, 1, 0.98f)
        }
        else ColorUtil.hackBrightness(actionBg, 1, 1.02f)
      }
      else actionBg
    }

  // Escapes the text for XML and splits it into lines, dropping trailing empty ones. Leading
  // whitespace becomes &nbsp; and lines are joined with <br>, e.g. 'a\n  b\n' gives
  // 'a<br>&nbsp;&nbsp;b'.
  private fun simpleLinesFallback(fullErrorText: String): String {
    val replace = XmlStringUtil.escapeString(fullErrorText)
    val strings = replace.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    return StringUtil.join(strings, LeadingSpacesToNbsp, "<br>")
  }

  companion object {
    // Skips the read action once the project is disposed.
    internal suspend fun <T: Any?> projectReadAction(project: Project, action: () -> T): T? {
      // A null result cannot tell a disposed project apart from an action that itself returned
      // null.
      return if (project.isDisposed) null else readAction(action)
    }

    private suspend fun hasErrors(project: Project, element: PsiElement): Boolean {
      val psiFile = projectReadAction(project) { element.containingFile }
      // An unreadable containing file counts as an error, so a disposed project sends doHighlight
      // to return null.
      return psiFile == null || PsiTreeUtil.hasErrorElements(psiFile)
    }
  }
}
