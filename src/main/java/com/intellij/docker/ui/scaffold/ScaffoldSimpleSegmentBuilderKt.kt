/*
 * Width helpers for the scaffold layout: the UI DSL's small horizontal gap, scaled for the current
 * screen, and a cell's minimum width plus that gap.
 */
package com.intellij.docker.ui.scaffold

import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.IntelliJSpacingConfiguration
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.util.minimumWidth
import javax.swing.JComponent

private val DEFAULT_SPACING_CONFIG = IntelliJSpacingConfiguration()

internal val SMALL_GAP get() = JBUIScale.scale(DEFAULT_SPACING_CONFIG.horizontalSmallGap)

internal val <T : JComponent> Cell<T>.minimumWidthWithGap: Int get() = component.minimumWidth + SMALL_GAP
