package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.ide.wizard.CommitStepException
import com.intellij.openapi.util.NlsContexts
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * A step of the new Docker target wizard: its description above, the step's own panel below it, and a busy label shown
 * while the step works in the background.
 */
abstract class DockerTargetStepBase(protected val model: DockerTargetWizardModel) : AbstractWizardStepEx(null) {
  private val descriptionLabel = JLabel()
  private val spinningLabel = JLabel("…").apply { isVisible = false }
  private var panel: JComponent? = null

  var stepDescription: @NlsContexts.Label String
    get() = descriptionLabel.text
    set(value) {
      descriptionLabel.text = value
    }

  protected abstract fun createMainPanel(): JComponent

  override fun getComponent(): JComponent = panel ?: JPanel(BorderLayout(HGAP, LARGE_VGAP)).also {
    // Built on first request, so that a step's fields exist before _init runs.
    panel = it
    val top = JPanel(BorderLayout(HGAP, 0))
    top.add(descriptionLabel, BorderLayout.CENTER)
    top.add(spinningLabel, BorderLayout.EAST)
    it.add(top, BorderLayout.NORTH)
    it.add(createMainPanel(), BorderLayout.CENTER)
  }

  protected fun setSpinningVisible(visible: Boolean) {
    spinningLabel.isVisible = visible
  }

  @Throws(CommitStepException::class)
  override fun commit(commitType: CommitType) {
    doCommit(commitType)
  }

  @Throws(CommitStepException::class)
  protected open fun doCommit(commitType: CommitType?) {}

  companion object {
    const val HGAP: Int = 10
    const val LARGE_VGAP: Int = 20

    /** "Step 1 of 3: title" */
    @JvmStatic
    fun formatStepLabel(stepIndex: Int, stepCount: Int, title: String): String = "Step $stepIndex of $stepCount: $title"
  }
}
