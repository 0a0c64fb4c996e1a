/*
 * Builds a Swing panel whose field accepts image references and pulls them through the runtime's
 * agent, streaming the output into an embedded terminal. doPull clears the field and launches
 * requestPull on the runtime context; requestPull splits the input, appends the parts to a shared
 * queue and starts a pull chain only if none is running. The chain takes the next valid tag, pulls
 * it, prints a blank line and continues from the future's completion until the queue is empty,
 * then returns focus to the field. pullQueue and pullChainActive are shared across threads and
 * guarded by pullQueue's monitor.
 */
package com.intellij.docker.view.details.image

import com.intellij.docker.DockerIcons
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.progress.DockerResponseItem
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.docker.image.DockerSearchImageTextField
import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.docker.runtimes.launch
import com.intellij.docker.ui.utils.DockerRedirectToTerminal
import com.intellij.docker.ui.utils.createTerminal
import com.intellij.docker.ui.utils.withBorder
import com.intellij.docker.ui.utils.withIcon
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.util.ArrayDeque
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * Panel that pulls the Docker images entered by the user and shows the pull output in a terminal.
 */
class ImagePullPanel(private val project: Project, private val runtime: DockerGroupRuntime.ImagesGroup) : Disposable {
  private val spinningLabel = JBLabel(AnimatedIcon.Default())
  private val operationLabel = JBLabel("")

  /**
   * Sets the preferred width to that of a 30-column JTextField.
   */
  internal val imageTagField = DockerSearchImageTextField(project).apply {
    preferredSize = JTextField(30).preferredSize
  }
  /**
   * All chain output goes through this TTY pipe with the cursor hidden: echoed commands, errors
   * and the pull stream.
   */
  private val terminalPipe = DockerTerminalPipe.WithTty().apply { setShowCursor(false) }
  /**
   * Raw strings not yet parsed; entries are removed before validation, so invalid ones are simply
   * dropped.
   */
  private val pullQueue = ArrayDeque<String>()
  // Guarded by pullQueue; true from the moment a chain starts until it finds the queue empty.
  private var pullChainActive = false
  private val terminalHandler = terminalPipe.createTerminal(message("ImagePullPanel.terminal.name"), project)
  internal val mainPanel: JComponent

  init {
    val shortcut = CommonShortcuts.CTRL_ENTER

    val toolbarPaneFields = panel {
      row {
        label(message("ImagePullPanel.image.to.pull.label")).gap(RightGap.SMALL)
        cell(imageTagField).gap(RightGap.SMALL)
        // The button and Ctrl+Enter both go through doPull.
        button(message("DockerRegistryServiceViewContributor.dialog.ok")) { doPull() }
          .gap(RightGap.SMALL).component.withIcon(DockerIcons.PullImage)

        comment(message("ImagePullPanel.image.to.pull.comment", KeymapUtil.getFirstKeyboardShortcutText(shortcut)))
      }
    }

    mainPanel = JPanel(BorderLayout(0, 0)).also {
      val topPanel = JPanel(HorizontalLayout(ICON_GAP))
      topPanel.border = JBUI.Borders.emptyRight(10.scale())
      topPanel.add(JBLabel(), HorizontalLayout.LEFT)
      topPanel.add(toolbarPaneFields, HorizontalLayout.LEFT)
      topPanel.add(operationLabel, HorizontalLayout.RIGHT)
      topPanel.add(spinningLabel, HorizontalLayout.RIGHT)
      it.add(topPanel, BorderLayout.NORTH)

      it.add(terminalHandler.component.withBorder(JBUI.insetsTop(1)), BorderLayout.CENTER)
    }

    // Registered on the field component, so the shortcut fires while the field has focus.
    object : DumbAwareAction(message("ImagePullPanel.action.pull")) {
      override fun actionPerformed(e: AnActionEvent) = doPull()
    }.registerCustomShortcutSet(shortcut, imageTagField, null);

    // The queue starts empty, so this hides the queue label and spinner at startup.
    refreshQueueLabel()
  }

  /**
   * Closes the terminal only if it is still open.
   */
  override fun dispose() {
    if (!terminalHandler.isClosed) terminalHandler.close()
  }

  @Suppress("SpellCheckingInspection")
  internal fun doPull() {
    val tag = imageTagField.text.trim()
    // Blank or whitespace-only input does nothing and leaves the field as it is.
    if (tag.isNotEmpty()) {
      imageTagField.text = ""
      // Focus moves to the terminal so the output is visible; pullNextOne gives it back to the
      // field when the queue drains.
      focusManager.requestFocusInProject(terminalHandler.component, project)
      runtime.context.launch {
        requestPull(tag)
      }
    }
  }

  /**
   * Queues the whitespace-separated image names and starts pulling if nothing was queued before.
   */
  private fun requestPull(request: String) {
    // The input was trimmed, so no empty parts appear: "nginx   redis:7" gives ["nginx",
    // "redis:7"].
    val imagesForPulling = request.split(Regex("\\s+"))
    // Only a request that finds no chain running starts one; later requests just append, and
    // the running chain picks them up when the current pull finishes.
    val startChain = synchronized(pullQueue) {
      pullQueue.addAll(imagesForPulling)
      val idle = !pullChainActive
      pullChainActive = true
      idle
    }
    // Pulling starts outside the lock, so other requests can keep appending.
    if (startChain) {
      pullNextOne()
    }
  }

  /**
   * Each pull's completion, whether it succeeded or failed, triggers the next step, so one failed
   * pull does not stop the chain.
   */
  private fun pullNextOne() {
    val nextTag = chooseNextValidTagToPull()
    // Null means the queue is drained and takeNextQueued has already cleared pullChainActive.
    if (nextTag == null) {
      runInEdt { focusManager.requestFocusInProject(imageTagField, project) }
    }
    else {
      pullImage(nextTag)
        .whenComplete { _, _ -> terminalPipe.println() }
        .whenComplete { _, _ -> pullNextOne() }
    }
  }

  fun pullImage(tag: DockerRepoTag): CompletableFuture<List<DockerResponseItem.AuxDetail>> {
    return DockerRedirectToTerminal(terminalPipe.asTtySink())
      .redirectToTerminalLater(asyncPullImage(tag))
  }

  private fun asyncPullImage(tag: DockerRepoTag): CompletableFuture<BlockingQueue<ByteArray>> {
    val repoConfig = tag.toAgentRepositoryConfig()
    val agent = runtime.context.agent
    return agent.asyncPullImage(repoConfig)
  }

  /**
   * Echoes each queued string as a docker pull command and returns the first one with a valid
   * reference format; invalid ones get an error line and a blank line, then the loop moves on.
   */
  private fun chooseNextValidTagToPull(): DockerRepoTag? {
    while (true) {
      val nextTagString = takeNextQueued() ?: break
      refreshQueueLabel()
      terminalPipe.printlnSystem("docker pull $nextTagString")

      val nextTag = DockerRepoTag.fromString(nextTagString)
      // Prints the default-tag notice when the input named no tag, so the parsed default tag text
      // is absent from it.
      if (!nextTag.hasCustomTag() && !nextTagString.contains(nextTag.tagNotNull)) {
        terminalPipe.printlnSystem(message("ImagePullPanel.terminal.info.using.default.tag"))
      }

      if (nextTag.isValidReferenceFormat) return nextTag

      terminalPipe.printlnError(message("ImagePullPanel.terminal.error.reference.format", nextTagString))
      terminalPipe.println()
    }
    return null
  }

  /**
   * The flag is cleared in the same locked block that finds the queue empty. A concurrent
   * requestPull therefore either adds items this chain will still poll, or sees the chain inactive
   * and starts a new one.
   */
  private fun takeNextQueued(): String? = synchronized(pullQueue) {
    pullQueue.pollFirst().also { if (it == null) pullChainActive = false }
  }

  /**
   * Called after each take, so the count excludes the image being pulled; with an empty queue the
   * label and spinner are hidden.
   */
  private fun refreshQueueLabel() {
    operationLabel.text = message("ImagePullPanel.queue.label", pullQueue.size)
    operationLabel.isVisible = pullQueue.isNotEmpty()
    spinningLabel.isVisible = pullQueue.isNotEmpty()
  }

  /**
   * Looked up on every access.
   */
  private val focusManager: IdeFocusManager get() = IdeFocusManager.getInstance(project)

  companion object {
    // Horizontal gap between the top toolbar's components.
    const val ICON_GAP = 6

    // Scales a pixel value for the current UI scale.
    private fun Int.scale(): Int = JBUIScale.scale(this)
  }
}
