/*
 * Builds the auto-import section of the settings page with the Kotlin UI DSL: a JavaScript
 * checkbox with two indented per-project options, then a TypeScript checkbox with its own indented
 * block. Each checkbox is bound through bindSelected to getter and setter lambdas on
 * JSApplicationSettings, so its value is loaded from and saved to those settings. Each indented
 * block is enabled only while the checkbox above it is selected. The comment link under each of
 * those two checkboxes opens the matching language page through selectConfigurable.
 */
package com.intellij.lang.typescript.settings

import com.intellij.application.options.editor.AutoImportOptionsProvider
import com.intellij.ide.DataManager
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.settings.JSApplicationSettings
import com.intellij.openapi.options.UiDslUnnamedConfigurable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.selected

class JSImportOptionsProvider(internal val project: Project) : UiDslUnnamedConfigurable.Simple(), AutoImportOptionsProvider {
  /**
   * Assigned only inside createContent, so reading either field before that throws; enabledIf
   * below needs them set first.
   */
  private lateinit var myAddTypeScriptImports: Cell<JBCheckBox>
  private lateinit var myAddJavaScriptImports: Cell<JBCheckBox>

  override fun Panel.createContent() {
    // Fetched once; every binding lambda below captures this same instance.
    val settings = JSApplicationSettings.getInstance()
    group(JavaScriptBundle.message("es6.auto.import.options.title")) {
      row {
        myAddJavaScriptImports = checkBox(JavaScriptBundle.message("es6.auto.import.options.completion.add.imports"))
          .bindSelected({
                          settings.isUseJavaScriptAutoImport
                        }, { it -> settings.isUseJavaScriptAutoImport = it })
          .comment(JavaScriptBundle.message("import.options.find.more.configuration.options")) {
            // Link handler: runs only when the user clicks the comment text, passing the page name
            // to open.
            selectConfigurable("JavaScript")
          }
      }
      // Must come after the row that assigns myAddJavaScriptImports, because enabledIf reads that
      // cell immediately.
      indent {
        row {
          checkBox(JavaScriptBundle.message("javascript.auto.import.options.add.on.code.completion"))
            .bindSelected({
                            // Unlike the global flags above, these options are stored per project,
                            // so project is passed to both getter and setter.
                            settings.hasJSImportCompletion(project)
                          }, { it -> settings.setJSImportCompletion(project, it) })
        }
        row {
          checkBox(JavaScriptBundle.message("javascript.auto.import.options.show.popup"))
            .bindSelected({
                            settings.showJSImportPopup(project)
                          }, { it -> settings.setShowJSImportPopup(project, it) })
        }
      }.enabledIf(myAddJavaScriptImports.selected)
      row {
        myAddTypeScriptImports = checkBox(JavaScriptBundle.message("typescript.auto.import.options.add.imports"))
          .bindSelected({
                          settings.isUseTypeScriptAutoImport
                        }, { it -> settings.isUseTypeScriptAutoImport = it })
          .comment(JavaScriptBundle.message("import.options.find.more.configuration.options")) {
            selectConfigurable("TypeScript")
          }
      }
      // The TypeScript sub-options block is built by a separate class given the shared settings
      // and this provider, then gated on myAddTypeScriptImports.
      indent(JSImportOptionsProviderCreateContentClosure1x4(settings, this@JSImportOptionsProvider))
        .enabledIf(myAddTypeScriptImports.selected)
    }
  }

  private fun selectConfigurable(name: String) {
    // The focus data context is fetched asynchronously, so the page switch happens later in the
    // then callback, not during this call.
    DataManager.getInstance()
      .dataContextFromFocusAsync
      .then(JSImportOptionsProviderSelectConfigurableClosure(name))
  }
}
