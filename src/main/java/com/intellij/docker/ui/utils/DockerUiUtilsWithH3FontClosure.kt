/*
 * Gives a label the bold variant of the platform's third-level heading font.
 */
package com.intellij.docker.ui.utils

import com.intellij.util.ui.JBFont
import javax.swing.JLabel

internal object DockerUiUtilsWithH3FontClosure : (JLabel) -> Unit {

  override operator fun invoke(applyToComponent: JLabel) {
    applyToComponent.font = JBFont.h3().asBold()
  }

}
