/*
 * Derives the formatter's wrap and spacing rules for HTTP request files from the common code style
 * settings stored for HttpRequestLanguage. Each rule is built lazily on first access and then
 * kept, so the same instance serves every block that is handed it.
 */
package com.intellij.httpClient.http.request.psi.codeStyle

import com.intellij.formatting.SpacingBuilder
import com.intellij.formatting.Wrap
import com.intellij.formatting.WrapType
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CommonCodeStyleSettings

class HttpRequestFormattingInfo(private val settings: CodeStyleSettings) {
  /**
   * If the legacy CALL_PARAMETERS_WRAP constant maps to no WrapType, nothing wraps; the true flag
   * lets the first element wrap too.
   */
  val parameterWrap: Wrap by lazy {
    Wrap.createWrap(WrapType.byLegacyRepresentation(httpSettings.CALL_PARAMETERS_WRAP) ?: WrapType.NONE, true)
  }

  /**
   * Unlike parameterWrap, an unmapped METHOD_PARAMETERS_WRAP value falls back to wrapping always.
   */
  val formParametersWrap: Wrap by lazy {
    Wrap.createWrap(WrapType.byLegacyRepresentation(httpSettings.METHOD_PARAMETERS_WRAP) ?: WrapType.ALWAYS, true)
  }

  /**
   * With both options on, the form body a=b&c=d gets one space around each = and one before each
   * &; with an option off, that spacing becomes zero.
   */
  val spacingBuilder: SpacingBuilder by lazy {
    SpacingBuilder(httpSettings)
      .aroundInside(HttpRequestElementTypes.EQUALS, HttpRequestElementTypes.FORM_URLENCODED_PARAMETER)
      .spaceIf(httpSettings.SPACE_AROUND_ASSIGNMENT_OPERATORS)
      .beforeInside(HttpRequestElementTypes.AND, HttpRequestElementTypes.FORM_URLENCODED_BODY)
      .spaceIf(httpSettings.SPACE_BEFORE_COMMA)
  }

  /**
   * Looked up again on each access, but the lazy values above keep whatever it returned when they
   * were first used.
   */
  private val httpSettings: CommonCodeStyleSettings
    get() = settings.getCommonSettings(HttpRequestLanguage)
}
