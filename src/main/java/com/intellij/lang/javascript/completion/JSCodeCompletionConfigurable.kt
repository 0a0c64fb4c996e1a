/*
 * Defines the JavaScript code completion settings page, with a display name from the message
 * bundle and a panel built through the Kotlin UI DSL.
 */
package com.intellij.lang.javascript.completion

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.settings.JSApplicationSettings
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.UiDslUnnamedConfigurable
import com.intellij.ui.dsl.builder.Panel

internal class JSCodeCompletionConfigurable : UiDslUnnamedConfigurable.Simple(), Configurable {

  override fun getDisplayName(): String {
    return JavaScriptBundle.message("configurable.JSCodeCompletionConfigurable.display.name")
  }

  override fun Panel.createContent() {
    val settings = JSApplicationSettings.getInstance()
    // The group's init closure receives the settings instance so that its checkboxes can bind to
    // it.
    group(JavaScriptBundle.message("javascript.language.simple.name"),
          init = JSCodeCompletionConfigurableCreateContentClosure(settings))
  }
}
