/*
 * Base wizard step that shows Docker progress in an embedded terminal. createMainPanel must run
 * before _init, because it creates the pipe that _init and subclasses write to. _init saves
 * editors, resets the introspection language config, marks the terminal busy and connects to
 * Docker on a pooled thread. On success it hands the runtime to onDockerConnected. The step only
 * counts as complete after a subclass calls terminalFinished, which clears the busy flag and tells
 * the wizard to re-check completion.
 */
package com.intellij.docker.remote.run.target.configuration.wizard

import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.docker.ui.utils.createTerminal
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiDocumentManager
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.text.nullize
import java.awt.BorderLayout
import java.awt.Dimension
import java.io.IOException
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

abstract class DockerTargetTerminalStepBase(model: DockerTargetWizardModel) : DockerTargetStepBase(model) {
  /**
   * Assigned in createMainPanel; reading it earlier throws because it is lateinit.
   */
  protected lateinit var pipe: DockerTerminalPipe.WithTty
  /**
   * Backs isComplete; set to true in _init and cleared only through terminalFinished.
   */
  private var terminalInProgress = false

  override fun createMainPanel(): JComponent {
    pipe = DockerTerminalPipe.WithTty()
    val mainPanel = JPanel(BorderLayout(HGAP, LARGE_VGAP))
    val terminalWidget: JComponent = pipe.createTerminal(DockerBundle.message("DockerTargetTerminalStepBase.terminal.title.docker"), model.project).component
    // Width is the pixel width of the sample pull line in the panel's font, so a full progress
    // line fits; height -1 leaves the vertical size to the layout.
    terminalWidget.preferredSize = Dimension(JLabel(SAMPLE_PULL_LINE).apply { this.font = mainPanel.font }.preferredSize.width, -1)
    mainPanel.add(terminalWidget, "Center")
    return mainPanel
  }

  override fun _init() {
    super._init()
    // Flushes open editors to disk so Docker work that follows sees the current file contents.
    saveAllEditors()
    model.resetLanguageConfigForIntrospection()
    setTerminalInProgress(true)
    pipe.setShowCursor(false)
    pipe.clearScreen()
    pipe.printSystem(DockerBundle.message("DockerTargetTerminalStepBase.status.connecting.to.docker.daemon"))
    setSpinningVisible(true)
    // Connection runs off the UI thread, so doConnect and onDockerConnected execute on a pooled
    // thread.
    AppExecutorUtil.getAppExecutorService().execute { doConnect() }
  }

  private fun doConnect() {
    val runtime = model.dockerRuntime()
    // Null means either no Docker server is configured or runtime creation threw. This branch
    // prints an error without calling terminalFinished, so the step stays incomplete.
    if (runtime == null) {
      pipe.println()
      // An empty URL becomes null through nullize, which selects the message without an address.
      val message = model.dockerApiUrl?.nullize()
        ?.let { DockerBundle.message("DockerTargetTerminalStepBase.error.cannot.connect.to.daemon.at.0", it) }
                    ?: DockerBundle.message("DockerTargetTerminalStepBase.error.cannot.connect.to.daemon")
      pipe.printlnError(message)
    }
    else {
      onDockerConnected(runtime)
    }
  }

  abstract fun onDockerConnected(docker: RemoteDockerRuntime)


  override fun getPreferredFocusedComponent(): JComponent? = null

  override fun isComplete(): Boolean = !terminalInProgress

  override fun doCommit(commitType: AbstractWizardStepEx.CommitType?) {}

  private fun saveAllEditors() {
    // PSI documents are committed before saving so PSI-side changes reach the documents first.
    WriteAction.compute<Unit, Throwable> {
      PsiDocumentManager.getInstance(model.project).commitAllDocuments()
      FileDocumentManager.getInstance().saveAllDocuments()
    }
  }

  /**
   * Subclasses call this when their terminal work ends. It adds two blank lines and re-enables
   * completion; actualImage is not used here.
   */
  protected open fun terminalFinished(actualImage: DockerAgentImage?) {
    pipe.println()
    pipe.println()
    setTerminalInProgress(false)
  }

  private fun setTerminalInProgress(value: Boolean) {
    // Skips unchanged values, so the spinner and state-change events fire only on real
    // transitions.
    if (terminalInProgress != value) {
      terminalInProgress = value
      setSpinningVisible(value)
      fireStateChanged()
    }
  }

  override fun dispose() {
    try {
      pipe.close()
    }
    catch (e: IOException) {
      LOG.warn("Failed to close terminal pipe", e)
    }
    super.dispose()
  }

  companion object {
    @NlsSafe
    const val SAMPLE_PULL_LINE: String = "82654790da96: Downloading [==========================================>               ]  188.3MB/262.3MB"

    @JvmStatic
    protected val LOG: Logger = Logger.getInstance(DockerTargetPullImageStep::class.java)

    @JvmStatic
    protected fun DockerAgentImage.isDescribedByRef(imageIdOrName: String): Boolean =
      imageIdOrName.nullize(true)?.run {
        if (startsWith("sha256:")) this == imageId
                                                                          else
                                                                            imageRepoTags.map { DockerRepoTag.fromString(it).getFullyQualifiedReference() }.contains(
                                                                            DockerRepoTag.fromString(this).getFullyQualifiedReference())
      } ?: false

    @JvmStatic
    protected fun DockerAgentImage.getDescribingRef(): String? = imageRepoTags.firstOrNull().nullize(true) ?: imageId.nullize(true)
  }
}
