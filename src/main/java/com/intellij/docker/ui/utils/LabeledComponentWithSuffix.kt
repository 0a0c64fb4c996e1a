package com.intellij.docker.ui.utils

import com.intellij.ui.PanelWithAnchor
import com.intellij.ui.components.JBLabel
import org.jetbrains.annotations.Nls
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * A component with a label before it and a text after it; the label can be aligned with other labels through its anchor.
 */
class LabeledComponentWithSuffix<C : JComponent>(val component: C, @Nls prefix: String, @Nls suffix: String)
  : JPanel(BorderLayout()), PanelWithAnchor {
  val label: JBLabel = JBLabel(prefix)
  private var myAnchor: JComponent? = null

  init {
    label.labelFor = component
    add(label, BorderLayout.WEST)
    add(component, BorderLayout.CENTER)
    add(JBLabel(suffix), BorderLayout.EAST)
  }

  override fun getAnchor(): JComponent? = myAnchor

  override fun setAnchor(anchor: JComponent?) {
    myAnchor = anchor
  }
}
