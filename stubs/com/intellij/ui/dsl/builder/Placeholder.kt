// Stand-in for the host platform's UI DSL Placeholder: a cell whose component can be swapped later.
package com.intellij.ui.dsl.builder

import javax.swing.JComponent

interface Placeholder {
  var component: JComponent?
}
