package com.intellij.docker.ui.scaffold

import javax.swing.JComponent

/**
 * One part of a scaffold: its component, and a refresh that brings the component up to date with its data.
 */
interface ScaffoldSegment {
  val component: JComponent

  fun refresh()
}
