/*
 * Lays out the Stylelint settings as three indented, labelled, full-width rows: the package field
 * and config-file field supplied by the caller, then a files-pattern text field created here.
 */
package com.intellij.lang.css.linter.stylelint

import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.psi.css.CssBundle
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel

class StylelintViewContent(
  @JvmField val stylelintPackageField: NodePackageField,
  @JvmField val configFileField: TextFieldWithBrowseButton,
) {

  @JvmField
  val panel: DialogPanel
  /**
   * Set inside init while the panel is built, from the text field that the third row creates, so
   * it is ready once the constructor returns.
   */
  lateinit var runForFilesField: JBTextField

  init {
    panel = panel {
      indent {
        row(CssBundle.message("css.stylelint.view.stylelintPackage.label")) {
          cell(stylelintPackageField).align(AlignX.FILL)
        }
        row(CssBundle.message("css.stylelint.view.config.file.label")) {
          cell(configFileField).align(AlignX.FILL)
        }
        row(CssBundle.message("stylelint.run.for.files.label")) {
          runForFilesField = textField()
            .comment(CssBundle.message("stylelint.files.pattern.comment"))
            .align(AlignX.FILL)
            .component
        }
      }
    }
  }

}
