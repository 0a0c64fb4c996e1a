/*
 * Builds a CSS stylesheet for a web-rendered console from IDE editor settings.
 * convertIDEStylesToCss appends its parts in a fixed order: first one rule per console content
 * type, then font, line-height, background, prompt-icon and selection rules taken from the color
 * scheme, and last the display rules that show or hide the log-level and network classes. Per-type
 * rules come from textAttributesToCss. That function shares attributesToCss with the inline
 * variant, so class rules and inline styles map color, font and decoration the same way.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.util.IconUtil

import java.awt.Color
import java.awt.Font
import java.awt.FontMetrics

/**
 * Matches characters that are not valid in a bare CSS class name. The backslash and the square
 * brackets are escaped inside the character class.
 */
val invalidChar = "[~!@\$%^&*()+=,./';:\"?><\\[\\]{}|`#\\\\]".toRegex()

/**
 * Lowercases the content type's string form, replaces each matched character with an underscore
 * and prefixes "_". For example, "A.B" becomes "_a_b".
 */
fun getSelectorName(contentType: ConsoleViewContentType) =
  "_" + contentType.toString().lowercase().replace(invalidChar, "_")

fun convertIDEStylesToCss(defaultSelector: String, scheme: EditorColorsScheme, fontMetrics: FontMetrics, settings: WebConsoleViewSettings): String {
  val sb = StringBuilder()

  sb.addConsoleViewContentTypes()
  sb.addEditorStyles(defaultSelector, scheme, fontMetrics)
  addSettings(settings, sb)

  return sb.toString()
}

fun addSettings(settings: WebConsoleViewSettings, sb: StringBuilder) {
  sb.setDisplay("level-error", settings.showErrors)
  sb.setDisplay("level-warning", settings.showWarnings)
  sb.setDisplay("level-info", settings.showInfo)
  sb.setDisplay("level-log", settings.showLog)
  sb.setDisplay("level-debug", settings.showDebug)
  sb.setDisplay("source-network", settings.showNetwork)
}

/**
 * Emits a one-line rule such as ".level-error { display: none;} " when the flag is false, which
 * hides elements carrying that class.
 */
private fun StringBuilder.setDisplay(selector: String, value: Boolean) {
    this.append(".$selector { ")
    this.append("display: ${if (value) "block" else "none"};")
    this.append("} ")
}


private fun StringBuilder.addEditorStyles(defaultSelector: String, scheme: EditorColorsScheme, fontMetrics: FontMetrics) {
  append(
    """
    @font-face {
      font-family: '${scheme.consoleFontName}';
      src:
        url('fonts/${scheme.consoleFontName}.ttf') format("truetype"),
        url('fonts/${scheme.getFont(EditorFontType.CONSOLE_PLAIN).psName}.ttf') format("truetype");
    }
  """.trimIndent())

  val font = fontMetrics.font

  // Line height and min-height both use the spaced line height. For example, a 16px font-metric
  // height with 1.2 line spacing yields 19.2px.
  append(
    """
    .${defaultSelector} {
      font-family:  ${scheme.consoleFontName};
      font-size:    ${font.size}px;
      line-height:  ${getLineHeight(fontMetrics, scheme)}px;
      min-height:   ${getLineHeight(fontMetrics, scheme)}px;
    }
    body {  
      background-color: ${colorToCss(scheme.defaultBackground)};
    }
  """.trimIndent())

  // The prompt icon is scaled to the font ascent so that it lines up with the text. Only its
  // resulting width and height are written into the CSS.
  val icon = IconUtil.scaleByFont(AllIcons.Debugger.PromptInput, null, fontMetrics.ascent)

  append(
    """
    .icon {
      background-size: ${icon.iconWidth}px ${icon.iconHeight}px;
      width: ${icon.iconWidth}px;
      height: ${icon.iconHeight}px;
    }
  """.trimIndent())

  // A missing selection color yields an empty declaration, which leaves that property unset. The
  // !important flag lets selection colors override per-type colors on nested elements too.
  val selBg = scheme.getColor(EditorColors.SELECTION_BACKGROUND_COLOR)?.let { "background-color: ${colorToCss(it)} !important;"} ?:""
  val selFg = scheme.getColor(EditorColors.SELECTION_FOREGROUND_COLOR)?.let { "color: ${colorToCss(it)} !important;"} ?:""

  append(
    """
    .selected, .selected * {
        ${selBg}
        ${selFg}
    }
  """.trimIndent())
}

/**
 * An Int metric height times the float line spacing gives a fractional value, so CSS may receive
 * non-integer pixel sizes.
 */
private fun getLineHeight(fontMetrics: FontMetrics, scheme: EditorColorsScheme) = fontMetrics.height * scheme.consoleLineSpacing

private fun StringBuilder.addConsoleViewContentTypes() {

  append(textAttributesToCss(getSelectorName(ConsoleViewContentType.NORMAL_OUTPUT), ConsoleViewContentType.NORMAL_OUTPUT.getAttributes()))
  append(textAttributesToCss(getSelectorName(ConsoleViewContentType.LOG_ERROR_OUTPUT), ConsoleViewContentType.LOG_ERROR_OUTPUT.getAttributes()))
  append(textAttributesToCss(getSelectorName(ConsoleViewContentType.LOG_WARNING_OUTPUT), ConsoleViewContentType.LOG_WARNING_OUTPUT.getAttributes()))
  append(textAttributesToCss(getSelectorName(ConsoleViewContentType.LOG_DEBUG_OUTPUT), ConsoleViewContentType.LOG_DEBUG_OUTPUT.getAttributes()))
  append(textAttributesToCss(getSelectorName(ConsoleViewContentType.LOG_INFO_OUTPUT), ConsoleViewContentType.LOG_INFO_OUTPUT.getAttributes()))
  append(textAttributesToCss(getSelectorName(ConsoleViewContentType.USER_INPUT), ConsoleViewContentType.USER_INPUT.getAttributes()))
  append(textAttributesToCss(getSelectorName(ConsoleViewContentType.SYSTEM_OUTPUT), ConsoleViewContentType.SYSTEM_OUTPUT.getAttributes()))

  // Registered types are appended after the built-in ones. A type that appears in both lists
  // produces a repeated rule.
  for (it in ConsoleViewContentType.getRegisteredTypes()) {
    append(textAttributesToCss(getSelectorName(it), it.getAttributes()))
  }
}

fun textAttributesToCss(selectorName: String, attr: TextAttributes): String {
  val sb = StringBuilder()

  sb.append(".$selectorName { ")
  attributesToCss(sb, attr)
  sb.append(" } ")

  return sb.toString()
}

fun textAttributesToInlineCss(attr: TextAttributes): String {
  val sb = StringBuilder()
  attributesToCss(sb, attr)
  return sb.toString()
}

/**
 * Colors are written only when set, but a font declaration is always written. Decorations are
 * mapped from the effect keys, and effects with no CSS counterpart are dropped.
 */
private fun attributesToCss(sb: StringBuilder, attr: TextAttributes) {
  if (attr.foregroundColor != null) {
    sb.append(" color: ${colorToCss(attr.foregroundColor)};")
  }
  if (attr.backgroundColor != null) {
    sb.append(" background-color: ${colorToCss(attr.backgroundColor)};")
  }
  val fontType = attr.fontType

  // The string from fontTypeToCss may already contain inner semicolons. The appended ";" closes
  // its last declaration.
  sb.append(" ${fontTypeToCss(fontType)};")

  val decorationList = attr.flyweight.allEffects
    .keys
    .mapNotNull { effectTypeToTextDecorationLine(it) }
    .joinToString(" ")

  // An empty joined list means no underline or strikeout effect is present, so no
  // text-decoration-line declaration is written.
  if (decorationList.isNotEmpty()) {
    sb.append(" text-decoration-line: ${decorationList};")
  }
}

fun colorToCss(c: Color): String {
  // Alpha is converted from 0–255 to 0–1. For example, an alpha of 128 gives about 0.502.
  return "rgba(${c.red}, ${c.green}, ${c.blue}, ${c.alpha / 255.0})"
}

/**
 * Font.BOLD + Font.ITALIC is 1 + 2 = 3. Any other style value falls back to normal weight.
 */
fun fontTypeToCss(fontType: Int) = when (fontType) {
    Font.PLAIN -> "font-weight: normal"
    Font.BOLD -> "font-weight: bold"
    Font.ITALIC -> "font-style: italic"
    Font.BOLD + Font.ITALIC -> "font-weight: bold; font-style: italic"
    else -> "font-weight: normal"
}

/**
 * Returns null for effects with no text-decoration-line equivalent, so mapNotNull in
 * attributesToCss discards them.
 */
fun effectTypeToTextDecorationLine(effectType: EffectType): String? = when (effectType) {
  EffectType.LINE_UNDERSCORE -> "underline"
  EffectType.STRIKEOUT -> "line-through"
  else -> null
}
