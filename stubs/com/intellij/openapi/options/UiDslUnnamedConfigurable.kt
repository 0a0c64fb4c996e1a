// Stand-in for the host platform's UiDslUnnamedConfigurable: a part of a settings page whose content is built with the UI DSL.
package com.intellij.openapi.options

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

interface UiDslUnnamedConfigurable : UnnamedConfigurable {
  fun Panel.createContent()

  abstract class Simple : UiDslUnnamedConfigurable {
    private var dialogPanel: DialogPanel? = null

    override fun createComponent(): JComponent = dialogPanel ?: panel { createContent() }.also { dialogPanel = it }

    override fun isModified(): Boolean = dialogPanel?.isModified() ?: false

    override fun apply() {
      dialogPanel?.apply()
    }

    override fun reset() {
      dialogPanel?.reset()
    }

    override fun disposeUIResources() {
      dialogPanel = null
    }
  }
}
