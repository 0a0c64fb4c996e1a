/*
 * Shows a popup for a running container that lists the saved exec commands, with two more entries:
 * one to type a new command and one to edit the saved list. Picking or entering a command runs it
 * in the container through the runtime. Its output is piped into a new logging tab, which is
 * selected once the pipe is attached. Saved commands are kept per project by
 * DockerExecCommandsManager. Case holds the project and runtime for one invocation, so every popup
 * entry acts on the same container.
 */
package com.intellij.docker.action.containers

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.settings.DockerExecCommandsManager
import com.intellij.docker.settings.ExecCommand
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.utils.thenApplyAsyncOnEdt
import com.intellij.docker.view.details.DockerLoggingHandlerTab
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.InputValidator
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.text.nullize
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ValidatingTableEditor
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import org.jetbrains.annotations.Nls

class ExecInContainerAction : ContainerActionBase() {
  override fun doPerformAction(e: AnActionEvent, runtime: DockerApplicationRuntime) {
    // Without a project there is no command store or dialog parent, so the action does nothing.
    val project = e.project ?: return
    val c = Case(project, runtime)
    val popup = c.createPopup(e.dataContext)
    popup.showInBestPositionFor(e.dataContext)
  }

  override fun isEnabled(e: AnActionEvent, runtime: DockerApplicationRuntime): Boolean {
    // Enabled only while the runtime reports that the container is running.
    return runtime.isRunning()
  }

  private class Case(private val project: Project, private val runtime: DockerApplicationRuntime) {

    private val manager = DockerExecCommandsManager.getInstance(project)

    fun createPopup(context: DataContext): ListPopup {
      val commands = manager.commands
      val group = DefaultActionGroup()
      // One entry per saved command, labelled with the command text, in the iteration order of the
      // manager's set.
      group.addAll(commands.map { ExecItem(it.command.asNlsSafe()) })
      group.addSeparator()
      group.add(CreateAndExecAction())
      // The manage entry gets the same snapshot as the list entries, so editing starts from what
      // the popup showed.
      group.add(ShowMangeExecCommandsTableAction(commands))
      return PopupFactoryImpl.ActionGroupPopup(
        DockerBundle.message("ExecInContainerAction.ListPopup.title"),
        group,
        context,
        false,
        false,
        false,
        false,
        null,
        -1,
        null, null)
    }

    private inner class ExecItem(@Nls private val command: String) : DumbAwareAction(command) {
      override fun actionPerformed(e: AnActionEvent) {
        exec(command)
      }
    }

    private inner class CreateAndExecAction : DumbAwareAction(DockerBundle.message("ExecInContainerAction.ListPopup.textFor.create")) {
      override fun actionPerformed(e: AnActionEvent) {
        // nullize(true) turns a cancelled dialog (null) or whitespace-only text into null, which
        // ends the action; VALIDATOR already keeps OK from accepting blank input.
        val command = Messages.showInputDialog(
          project,
          DockerBundle.message("ExecInContainerAction.Case.Dialog.message"),
          DockerBundle.message("ExecInContainerAction.Case.Dialog.title"),
          null, null, VALIDATOR).nullize(true) ?: return
        // The command is saved before it runs, so it stays in the list even if exec fails.
        manager.addCommand(command)
        exec(command)
      }
    }

    private inner class ShowMangeExecCommandsTableAction(private val commands: Set<ExecCommand>) :
      DumbAwareAction(DockerBundle.message("ExecInContainerAction.ListPopup.textFor.manage")) {
      override fun actionPerformed(e: AnActionEvent) {
        // The table edits cells in place, so it gets copies and the manager's objects stay
        // untouched if the dialog is cancelled.
        val list: List<ExecCommand> = commands.map { it.copy() }
        val dialog = ManageExecCommandsDialog(list)
        if (dialog.showAndGet()) {
          // On OK the edited rows replace the whole stored set; toSet merges rows that compare
          // equal.
          manager.refreshCommands(dialog.items.toSet())
        }
      }
    }

    /**
     * The tab is created and added before the command starts; the pipe is attached and the tab
     * selected on the EDT only after runtime.exec completes.
     */
    private fun exec(command: String) {
      val tabManager = runtime.tabManager
      val title = toLogTitle(command)
      val piped = DockerLoggingHandlerTab.Piped(tabManager, runtime as DockerRuntime, { title })
      tabManager.addTab(piped)
      // Captured now so the later callback selects this command's tab even if others were added
      // meanwhile.
      val content = piped.content
      runtime
        .exec(command)
        .thenApplyAsyncOnEdt { pipe ->
          piped.attachPipe(pipe)
          tabManager.selectContent(content)
        }
    }

    companion object {
      @NlsSafe
      private fun toLogTitle(command: String): String {
        // The tab title is the bundle pattern filled in with the raw command text.
        return DockerBundle.message("ExecInContainerAction.tab.title", command)
      }

      /**
       * Input passes only if it has a non-whitespace character, both for enabling OK and for
       * closing; "  " is rejected, " ls " accepted.
       */
      private val VALIDATOR: InputValidator =
        object : InputValidator {
          override fun checkInput(inputString: String): Boolean {
            return hasSomething(inputString)
          }

          override fun canClose(inputString: String): Boolean {
            return hasSomething(inputString)
          }

          private fun hasSomething(inputString: String): Boolean {
            return !inputString.isBlank()
          }
        }
    }


    /**
     * init() in the init block builds the UI through createCenterPanel, which sets myTableEditor
     * before items can be read.
     */
    private inner class ManageExecCommandsDialog(private val commands: List<ExecCommand>) : DialogWrapper(false) {

      init {
        init()
      }

      /**
       * Reading this before createCenterPanel has run would fail, because the lateinit editor is
       * still unset.
       */
      val items: List<ExecCommand>
        get() = myTableEditor.items

      private lateinit var myTableEditor: MyTableEditor

      override fun createCenterPanel(): JComponent {
        val panel = JPanel(BorderLayout())
        myTableEditor = MyTableEditor()
        panel.add(myTableEditor.contentPane, BorderLayout.CENTER)
        return panel
      }

      private inner class MyTableEditor : ValidatingTableEditor<ExecCommand>() {
        init {
          setShowGrid(false)
          emptyText.text = DockerBundle.message("ExecInContainerAction.ManageExecCommandsDialog.column.no.commands")
          val title = DockerBundle.message("ExecInContainerAction.ManageExecCommandsDialog.column.title")
          // One editable column showing each command; setValue ignores non-String values, so the
          // row keeps its old command.
          object : ColumnInfo<ExecCommand, Any>(title) {
            override fun valueOf(item: ExecCommand): String = item.command
            override fun setValue(item: ExecCommand, value: Any) {
              if (value is String) {
                item.command = value
              }
            }

            override fun isCellEditable(item: ExecCommand?): Boolean = true
          }.let { setModel(arrayOf(it), commands) }
        }


        override fun cloneOf(item: ExecCommand): ExecCommand =
          ExecCommand(item.command)

        /**
         * New rows start empty and fail validate until text is typed.
         */
        override fun createItem(): ExecCommand =
          ExecCommand("")

        /**
         * Returns an error message for a blank command and null when the row is valid.
         */
        override fun validate(item: ExecCommand): String? {
          if (item.command.isBlank()) {
            return DockerBundle.message("ExecInContainerAction.ManageExecCommandsDialog.command.is.empty")
          }
          return null
        }
      }
    }
  }
}
