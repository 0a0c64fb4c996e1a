/*
 * Shows a logging handler inside a Docker details tab, either registering it for disposal with the
 * tab or disposing it at once if the tab is already gone. Piped turns a terminal or log pipe into
 * such a handler, and disposing that handler closes the pipe. SelfSufficient produces its own pipe
 * asynchronously and attaches it on the EDT, selecting the tab when asked. It produces a fresh
 * pipe each time its container starts again, or when a refresh finds no pipe attached.
 */
package com.intellij.docker.view.details

import com.intellij.docker.agent.events.DockerEvent
import com.intellij.docker.agent.pipe.DockerLogPipe
import com.intellij.docker.agent.terminal.pipe.DockerBasePipe
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.ui.utils.createTerminal
import com.intellij.docker.utils.thenApplyAsyncOnEdt
import com.intellij.openapi.util.Disposer
import com.intellij.remoteServer.impl.runtime.log.LoggingHandlerBase
import com.intellij.ui.content.Content
import com.intellij.util.concurrency.SynchronizedClearableLazy
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.util.concurrent.CompletableFuture
import java.util.function.Supplier
import javax.swing.JComponent

/**
 * Tab with a title supplied by [title]. Optionally, [preferredPosition] index could be
 * provided to configure the position of the new tab.
 */
open class DockerLoggingHandlerTab<R : DockerRuntime> @JvmOverloads constructor(
  tabManager: DockerTabManager,
  runtime: R,
  title: Supplier<String>,
  isClosable: Boolean = true,
  preferredPosition: Int? = null
) : DockerDetailsTab<R>(tabManager, runtime, preferredPosition) {
  /**
   * Set by dispose and never cleared; attachLoggingHandler reads it to choose between showing a
   * handler and disposing it.
   */
  @Volatile
  private var myIsDisposed = false
  override val title: Supplier<String> = title
  override val isClosable: Boolean = isClosable

  override val withBorder: Boolean = false
  /**
   * Only raises the flag: handlers registered under this tab are disposed by Disposer as its
   * children. Being final, no subclass can skip setting the flag.
   */
  final override fun dispose() {
    myIsDisposed = true
  }

  override fun createComponent(): JComponent =
    myLogsPanel.mainPanel

  /**
   * Created on first use, whether that comes from createComponent or from attachLoggingHandler.
   */
  private val myLogsPanel: DockerLogsPanel by lazy { DockerLogsPanel() }

  @RequiresEdt
  fun attachLoggingHandler(loggingHandler: LoggingHandlerBase) {
    // After dispose the handler is neither registered nor shown, so a pipe that arrives late from
    // an async producer is disposed here together with its handler.
    if (!myIsDisposed) {
      Disposer.register(this@DockerLoggingHandlerTab, loggingHandler)
      myLogsPanel.setLoggingHandler(loggingHandler)
    } else {
      Disposer.dispose(loggingHandler)
    }
  }

  open class Piped<R : DockerRuntime> @JvmOverloads constructor(
    tabManager: DockerTabManager,
    runtime: R,
    title: Supplier<String>,
    closeable: Boolean = true,
    preferredPosition: Int? = null
  ) : DockerLoggingHandlerTab<R>(tabManager, runtime, title, closeable, preferredPosition) {

    /**
     * Reports true while no pipe has been attached yet, not only after a pipe closes.
     */
    fun isPipeClosed(): Boolean =
      myPipe?.isClosed() ?: true

    fun isPipeAttached(): Boolean =
      myPipe != null

    @Volatile
    private var myPipe: DockerBasePipe? = null

    @RequiresEdt
    fun attachPipe(pipe: DockerBasePipe) {
      // The field is assigned before the handler is built, so isPipeAttached already returns true
      // while creation is under way.
      myPipe = pipe
      val handler: LoggingHandlerBase = when (pipe) {
        is DockerTerminalPipe -> {
          pipe.createTerminal(title.get(), project).apply {
            setResizeHandler(pipe.ttyResizeHandler)
          }
        }
        is DockerLogPipe -> {
          DockerConsoleHolder.LogConsole(title.get(), project).apply {
            // The console is given the pipe's last message timestamp, which it keeps as the end
            // date of the previous session.
            console.oldSessionEndDate = pipe.lastMessageTimestamp
            // Each message the pipe delivers is printed to this console.
            pipe.subscribe(this::print)
          }
        }
        else -> throw IllegalStateException("Unknown pipe type")
      }
      // However the handler is disposed, whether with the tab or at once by attachLoggingHandler
      // after the tab is disposed, the pipe is closed with it.
      Disposer.register(handler) { pipe.close() }
      attachLoggingHandler(handler)
    }

    abstract class SelfSufficient<Pipe : DockerBasePipe> @JvmOverloads constructor(
      tabManager: DockerTabManager,
      runtime: DockerApplicationRuntime,
      title: Supplier<String>,
      closeable: Boolean = true,
      preferredPosition: Int? = null,
      makeFocusOnInit: Boolean = false
    ) : Piped<DockerApplicationRuntime>(tabManager, runtime, title, closeable, preferredPosition) {
      internal var myShouldFocusOnInit: Boolean = makeFocusOnInit

      open val makeFocusOnPipeChanged = true

      /**
       * Holds the future that produces and attaches a pipe. Reading value starts production only
       * once, and drop followed by value starts a new production.
       */
      private val myPipeAttachPromise =
        SynchronizedClearableLazy {
          producePipe().thenApplyAsyncOnEdt { pipe ->
            attachPipe(pipe)
            // Focus is taken when it was requested at construction, which happens only once
            // because the flag is then cleared. It is also taken when a new pipe arrives while
            // another tab is selected.
            if (myShouldFocusOnInit || (makeFocusOnPipeChanged &&
                                        isPipeAttached() &&
                                        tabManager.contentManager.selectedContent != this.content)) {
              myShouldFocusOnInit = false
              makeFocus(content)
            }
          }
        }

      init {
        // Re-attach the pipe whenever the container is started again
        val containerListener: DockerEvent.Listener = DockerEvent.Listener { dockerEvent ->
          if (dockerEvent is DockerEvent.Container.Start &&
              dockerEvent.elementId == runtime.id) {
            // The previous promise is discarded so that reading value makes and attaches a new
            // pipe for the restarted container.
            myPipeAttachPromise.drop()
            myPipeAttachPromise.value
          }
        }
        runtime.agent.attachEventListener(containerListener)
        // The listener is removed when the tab is disposed, so later events no longer trigger pipe
        // production.
        Disposer.register(this) {
          runtime.agent.removeEventListener(containerListener)
        }
      }

      abstract protected fun producePipe(): CompletableFuture<Pipe>

      protected open fun onRefresh(selected: Boolean) {}

      internal fun makeFocus(content: Content) {
        tabManager.selectContent(content)
      }

      /**
       * The hook runs first. A pipe is requested only if none is attached, and repeated refreshes
       * reuse the pending promise.
       */
      final override fun refreshTab(selected: Boolean) {
        onRefresh(selected)
        if (!isPipeAttached()) {
          myPipeAttachPromise.value
        }
      }
    }
  }
}
