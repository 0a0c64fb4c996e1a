package com.intellij.httpClient.http.request.psi.codeStyle.settings

import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class HttpRequestLanguageCodeStyleSettingsProviderTest {
  // The registered code style provider of .http files gives the defaults the formatter
  // reads (no block indent, a continuation indent of 4 for split URLs, form parameters wrapped one
  // per line with spaces around '=' and before '&'), and its indent page edits the continuation
  // indent.
  @Test
  fun `http files get their code style defaults and continuation indent option`(@TempDir folder: Path) {
    Launcher.run(arrayOf(folder.toString())) {}
    val provider = LanguageCodeStyleSettingsProvider.forLanguage(HttpRequestLanguage)!!
    val defaults = provider.defaultCommonSettings

    assertEquals(listOf(0, 4), listOf(defaults.indentOptions!!.INDENT_SIZE, defaults.indentOptions!!.CONTINUATION_INDENT_SIZE))
    assertEquals(listOf(CommonCodeStyleSettings.WRAP_AS_NEEDED, CommonCodeStyleSettings.WRAP_ALWAYS),
                 listOf(defaults.CALL_PARAMETERS_WRAP, defaults.METHOD_PARAMETERS_WRAP))
    assertEquals(listOf(true, true), listOf(defaults.SPACE_BEFORE_COMMA, defaults.SPACE_AROUND_ASSIGNMENT_OPERATORS))

    val editor = provider.indentOptionsEditor!!
    editor.createPanel()
    editor.showStandardOptions(CodeStyleSettingsCustomizable.IndentOption.CONTINUATION_INDENT_SIZE.name)
    val settings = CodeStyleSettings()
    editor.reset(settings, CommonCodeStyleSettings.IndentOptions().apply { CONTINUATION_INDENT_SIZE = 7 })
    val edited = CommonCodeStyleSettings.IndentOptions()
    assertFalse(editor.isModified(settings, CommonCodeStyleSettings.IndentOptions().apply { CONTINUATION_INDENT_SIZE = 7; INDENT_SIZE = 4 }))
    editor.apply(settings, edited)
    assertEquals(7, edited.CONTINUATION_INDENT_SIZE)
  }
}
