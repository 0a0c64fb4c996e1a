/*
 * Builds the filter popup as one column of six check boxes followed by a Reset button, and passes
 * clicks on to registered listeners. Callers fill the boxes from a WebConsoleViewSettings through
 * reset and read the current choice through the isShow properties. Toggling any box sends
 * filtersChanged to the listeners. Reset only sends filtersResetRequested and leaves the boxes as
 * they are until reset is called again.
 */
package com.intellij.javascript.debugger.console

import java.awt.GridLayout
import java.util.EventListener
import javax.swing.JButton
import javax.swing.JCheckBox
import javax.swing.JPanel

/** The console's filter popup: one check box a message kind, and a button that shows all kinds again. */
class WebConsoleFilterForm {
  private val errors = JCheckBox("Errors")
  private val warnings = JCheckBox("Warnings")
  private val info = JCheckBox("Info")
  private val log = JCheckBox("Log")
  private val debug = JCheckBox("Debug")
  private val network = JCheckBox("Network")
  private val resetButton = JButton("Reset")
  private val listeners = ArrayList<FilterListener>()

  /**
   * Zero rows and one column put one component on each row, with as many rows as there are
   * components added.
   */
  val mainPanel: JPanel = JPanel(GridLayout(0, 1))

  val isShowErrors: Boolean get() = errors.isSelected
  val isShowWarnings: Boolean get() = warnings.isSelected
  val isShowInfo: Boolean get() = info.isSelected
  val isShowLog: Boolean get() = log.isSelected
  val isShowDebug: Boolean get() = debug.isSelected
  val isShowNetwork: Boolean get() = network.isSelected

  init {
    for (checkBox in listOf(errors, warnings, info, log, debug, network)) {
      mainPanel.add(checkBox)
      checkBox.addActionListener { listeners.forEach(FilterListener::filtersChanged) }
    }
    mainPanel.add(resetButton)
    resetButton.addActionListener { listeners.forEach(FilterListener::filtersResetRequested) }
  }

  /**
   * Setting isSelected here fires no action event, so listeners hear nothing and calling this from
   * filtersResetRequested does not loop back.
   */
  fun reset(settings: WebConsoleViewSettings) {
    errors.isSelected = settings.showErrors
    warnings.isSelected = settings.showWarnings
    info.isSelected = settings.showInfo
    log.isSelected = settings.showLog
    debug.isSelected = settings.showDebug
    network.isSelected = settings.showNetwork
  }

  fun addListener(listener: FilterListener) {
    listeners.add(listener)
  }

  interface FilterListener : EventListener {
    fun filtersChanged()

    fun filtersResetRequested()
  }
}
