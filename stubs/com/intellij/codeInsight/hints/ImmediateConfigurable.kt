// Stand-in for the host platform's ImmediateConfigurable: the settings panel of an inlay hints provider.
package com.intellij.codeInsight.hints

import javax.swing.JComponent

interface ImmediateConfigurable {
  fun createComponent(listener: ChangeListener): JComponent
}
