/*
 * Supplies code style settings for the HTTP request language: createCustomSettings attaches an
 * HttpRequestCodeStyleSettings object to each CodeStyleSettings, and createConfigurable returns a
 * settings page whose panel shows indent, wrapping and braces, and spaces tabs. The bundle message
 * from getConfigurableDisplayName serves as the page title.
 */
package com.intellij.httpClient.http.request.psi.codeStyle.settings

import com.intellij.application.options.CodeStyleAbstractConfigurable
import com.intellij.application.options.CodeStyleAbstractPanel
import com.intellij.application.options.TabbedLanguageCodeStylePanel
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.psi.codeStyle.CodeStyleConfigurable
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider
import com.intellij.psi.codeStyle.CustomCodeStyleSettings

class HttpRequestCodeStyleSettingsProvider : CodeStyleSettingsProvider() {
  override fun createCustomSettings(settings: CodeStyleSettings): CustomCodeStyleSettings = HttpRequestCodeStyleSettings(settings)

  override fun createConfigurable(settings: CodeStyleSettings, modelSettings: CodeStyleSettings): CodeStyleConfigurable {
    return object : CodeStyleAbstractConfigurable(settings, modelSettings, configurableDisplayName) {
      /**
       * currentSettings comes from the enclosing configurable, while settings is the argument
       * passed to createPanel; the panel receives both.
       */
      override fun createPanel(settings: CodeStyleSettings): CodeStyleAbstractPanel = HttpRequestCodeStyleMainPanel(currentSettings, settings)
    }
  }

  override fun getConfigurableDisplayName(): String = RestClientBundle.message("http.request.element.name")

  /**
   * Passing HttpRequestLanguage ties every tab's options and preview to that language.
   */
  private class HttpRequestCodeStyleMainPanel(currentSettings: CodeStyleSettings,
                                              settings: CodeStyleSettings) : TabbedLanguageCodeStylePanel(HttpRequestLanguage,
                                                                                                          currentSettings,
                                                                                                          settings) {
    // Tabs appear in the order added here; settings may be null and is passed on unchanged.
    override fun initTabs(settings: CodeStyleSettings?) {
      addIndentOptionsTab(settings)
      addWrappingAndBracesTab(settings)
      addSpacesTab(settings)
    }
  }
}
