/*
 * Sets up the code style settings pages for HTTP request files. It chooses which common options
 * each page shows and relabels them, supplies preview text for each page, adds a continuation
 * indent field to the indent editor, and sets default values. The four options it exposes,
 * CALL_PARAMETERS_WRAP, METHOD_PARAMETERS_WRAP, SPACE_AROUND_ASSIGNMENT_OPERATORS and
 * SPACE_BEFORE_COMMA, are the ones HttpRequestFormattingInfo reads to build its wraps and spacing.
 */
package com.intellij.httpClient.http.request.psi.codeStyle.settings

import com.intellij.application.options.IndentOptionsEditor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.lang.Language
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider
import com.intellij.ui.components.fields.IntegerField
import javax.swing.JLabel

class HttpRequestLanguageCodeStyleSettingsProvider : LanguageCodeStyleSettingsProvider() {
  override fun getLanguage(): Language = HttpRequestLanguage

  override fun getApplicableLanguages(): List<Language> = emptyList()

  /**
   * Each page lists only the options named in its branch, and other settings types get no options
   * here. The common option names are reused with HTTP meanings, so their labels are replaced; for
   * example, SPACE_BEFORE_COMMA controls the space before & in a form body.
   */
  override fun customizeSettings(consumer: CodeStyleSettingsCustomizable, settingsType: LanguageCodeStyleSettingsProvider.SettingsType) {
    when (settingsType) {
      LanguageCodeStyleSettingsProvider.SettingsType.INDENT_SETTINGS -> {
        consumer.showStandardOptions(CodeStyleSettingsCustomizable.IndentOption.INDENT_SIZE.name,
                                     CodeStyleSettingsCustomizable.IndentOption.CONTINUATION_INDENT_SIZE.name)
      }
      LanguageCodeStyleSettingsProvider.SettingsType.WRAPPING_AND_BRACES_SETTINGS -> {
        consumer.showStandardOptions("CALL_PARAMETERS_WRAP",
                                     "METHOD_PARAMETERS_WRAP")
        consumer.renameStandardOption("CALL_PARAMETERS_WRAP",
                                      RestClientBundle.message("http.client.code.style.settings.call.parameters.wrap.label"))
        consumer.renameStandardOption("METHOD_PARAMETERS_WRAP",
                                      RestClientBundle.message("http.client.code.style.settings.method.parameters.wrap.label"))
      }
      LanguageCodeStyleSettingsProvider.SettingsType.SPACING_SETTINGS -> {
        consumer.showStandardOptions("SPACE_AROUND_ASSIGNMENT_OPERATORS",
                                     "SPACE_BEFORE_COMMA")
        // Both spacing options go under one form-urlencoded group because the spacing rules that
        // read them apply only inside form-urlencoded parameters and bodies.
        consumer.moveStandardOption("SPACE_AROUND_ASSIGNMENT_OPERATORS",
                                    RestClientBundle.message("http.client.code.style.settings.form.urlencoded.group.label"))
        consumer.moveStandardOption("SPACE_BEFORE_COMMA",
                                    RestClientBundle.message("http.client.code.style.settings.form.urlencoded.group.label"))
        consumer.renameStandardOption("SPACE_AROUND_ASSIGNMENT_OPERATORS",
                                      RestClientBundle.message("http.client.code.style.settings.spaces.around.equals.label"))
        consumer.renameStandardOption("SPACE_BEFORE_COMMA",
                                      RestClientBundle.message("http.client.code.style.settings.space.before.and.label"))
      }
      else -> {}
    }
  }

  /**
   * The wrapping sample has a long query string and a form body, so both wrap options have
   * something to act on. The spacing sample has only a form body. Every other page, including
   * indents, gets a sample whose second line continues the URL.
   */
  override fun getCodeSample(settingsType: LanguageCodeStyleSettingsProvider.SettingsType): String {
    return when (settingsType) {
      LanguageCodeStyleSettingsProvider.SettingsType.WRAPPING_AND_BRACES_SETTINGS -> {
        //language=http
        "GET https://localhost:8080/my-url-path?param1=value1&param2=value2&p3=v3\n" +
        "\n" +
        "###\n" +
        "GET https://{{var}}/u?p=v&q=1\n" +
        "\n" +
        "###\n" +
        "POST https://localhost:8080/form\n" +
        "Content-Type: application/x-www-form-urlencoded\n" +
        "\n" +
        "param1=value1&param2=value2&param3=value3"
      }
      LanguageCodeStyleSettingsProvider.SettingsType.SPACING_SETTINGS -> {
        //language=http
        "###\n" +
        "POST https://localhost:8080/form\n" +
        "Content-Type: application/x-www-form-urlencoded\n" +
        "\n" +
        "param1=value1&param2=value2&param3=value3"
      }
      else -> {
        //language=http
        "GET https://localhost:8080/\n" +
        "    my-url-path?param1=value1&param2=value2\n" +
        "Content-type: application/json\n" +
        "Accept: application/json\n" +
        "\n" +
        "{\n" +
        "  \"my-json-field\": \"my-json-value\"\n" +
        "}\n" +
        "\n" +
        "> {%\n" +
        "  if (response.status === 200) {\n" +
        "    client.log(\"Success\")\n" +
        "  }\n" +
        "  else {\n" +
        "    client.log(\"Other\")\n" +
        "  }\n" +
        "%}"
      }
    }
  }

  /**
   * Extends the standard indent editor with a continuation indent field. The field and label stay
   * null until addComponents runs, so each later override checks them before use.
   */
  override fun getIndentOptionsEditor(): IndentOptionsEditor = object : IndentOptionsEditor(this) {
    private var contIndentField: IntegerField? = null
    private var contIndentLabel: JLabel? = null

    override fun addComponents() {
      super.addComponents()
      addContIndentField()
    }

    private fun addContIndentField() {
      val labelText: @NlsContexts.Label String =
        RestClientBundle.message("http.client.code.style.settings.continuation.indent.label")
      // The arguments give the field a minimum of 1, a maximum of 10 and a default of 4, which
      // matches the continuation default set in customizeDefaults.
      val field = createIndentTextField(labelText, 1, 10, 4)
      val label = JLabel(labelText)
      add(label, field)
      contIndentLabel = label
      contIndentField = field
    }

    // The continuation field and label are made visible only when CONTINUATION_INDENT_SIZE is
    // among the requested names. The INDENT_SETTINGS branch of customizeSettings passes that name.
    override fun showStandardOptions(vararg optionNames: String?) {
      super.showStandardOptions(*optionNames)
      for (optionName in optionNames) {
        if (CodeStyleSettingsCustomizable.IndentOption.CONTINUATION_INDENT_SIZE.name == optionName) {
          if (contIndentField != null) {
            contIndentField!!.isVisible = true
          }
          if (contIndentLabel != null) {
            contIndentLabel!!.isVisible = true
          }
        }
      }
    }

    // Reports a change when the base options differ or the field differs from the stored
    // CONTINUATION_INDENT_SIZE; if there is no field, only the base result counts.
    override fun isModified(settings: CodeStyleSettings, options: CommonCodeStyleSettings.IndentOptions): Boolean {
      return super.isModified(settings, options) || contIndentField != null && IndentOptionsEditor.isFieldModified(
        contIndentField!!, options.CONTINUATION_INDENT_SIZE)
    }

    // Copies the field into CONTINUATION_INDENT_SIZE after the base options are applied. Reset
    // below does the reverse, so the two round-trip the setting.
    override fun apply(settings: CodeStyleSettings?, options: CommonCodeStyleSettings.IndentOptions) {
      super.apply(settings, options)
      if (contIndentField != null) {
        options.CONTINUATION_INDENT_SIZE = contIndentField!!.value
      }
    }

    override fun reset(settings: CodeStyleSettings, options: CommonCodeStyleSettings.IndentOptions) {
      super.reset(settings, options)
      if (contIndentField != null) {
        contIndentField!!.value = options.CONTINUATION_INDENT_SIZE
      }
    }
  }

  /**
   * INDENT_SIZE 0 with continuation 4 matches the four-space continued URL line in the default
   * preview. CALL_PARAMETERS_WRAP set to as-needed feeds parameterWrap, and METHOD_PARAMETERS_WRAP
   * set to always feeds formParametersWrap. With both spacing options on, a form body gets spaces
   * around = and before &.
   */
  override fun customizeDefaults(commonSettings: CommonCodeStyleSettings, indentOptions: CommonCodeStyleSettings.IndentOptions) {
    indentOptions.CONTINUATION_INDENT_SIZE = 4
    indentOptions.INDENT_SIZE = 0
    commonSettings.CALL_PARAMETERS_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED
    commonSettings.METHOD_PARAMETERS_WRAP = CommonCodeStyleSettings.WRAP_ALWAYS
    commonSettings.SPACE_BEFORE_COMMA = true
    commonSettings.SPACE_AROUND_ASSIGNMENT_OPERATORS = true
  }
}
