/*
 * Builds a modal settings dialog out of options produced by a builder that the caller's setup
 * lambda configures. The options edit settingsCopy when one is given, otherwise settings directly,
 * and on OK each option is applied into settings. Each user activity re-applies all options, and a
 * toggle also repacks the window. A repeating EDT task enables OK only while every option is
 * valid. The button row can hold a "Modify options" dropdown that toggles removable options, plus
 * a button that copies the command built from the edited settings.
 */
package com.intellij.docker.ui.fragmentedDialog

import com.intellij.docker.ui.fragmentedDialog.optionBuilders.FragmentedDialogCommandlineBuilder
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.idea.ActionsBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.popup.IconButton
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.ui.InplaceButton
import com.intellij.ui.components.DropDownLink
import com.intellij.util.concurrency.EdtScheduledExecutorService
import java.awt.BorderLayout
import java.awt.datatransfer.StringSelection
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JPanel
import net.miginfocom.layout.AC
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout
import org.jetbrains.annotations.Nls

open class FragmentedDialog<S>(
  private val project: Project?,
  private val title: String,
  private val settings: S,
  private val settingsCopy: S? = null,
  private val settingsToCommand: ((S) -> String)? = null,
  internal val popupTitle: String? = null,
  private val okButtonText: String? = null,
  private val helpId: String? = null,
  setup: FragmentedDialogBuilder<S>.() -> Unit = {}
) {

  // The builder works on settingsCopy when present, else on settings, and setup runs before
  // build() so the option list reflects it.
  private val myBuilder: FragmentedDialogBuilder<S> = FragmentedDialogBuilder(settingsCopy ?: settings).also { it.setup() }
  private val myOptions: List<FragmentedDialogOption<*, S>> = myBuilder.build()
  // Must stay after myOptions: property initializers run in declaration order, and the wrapper's
  // init already reads myOptions.
  private val myDelegate: MyDialogWrapper = MyDialogWrapper()

  val mainPanel: JComponent = myDelegate.mainPanel

  // Runs after myDelegate is constructed, so activity during the wrapper's own setup is not
  // reported to this listener.
  init {
    myBuilder.setUserActivityListener(UserActivityListener {
      myOptions.forEach { it.performApply() }
      // it is isToggle: only toggles trigger a relayout, while plain edits just re-apply the
      // options.
      if (it)
        myDelegate.rerender()
    })
  }

  // Returns the original settings object, not the copy, and null when the dialog is cancelled.
  fun showAndGet(): S? {
    return if (myDelegate.showAndGet()) settings else null
  }

  class Default<S>(
    project: Project?,
    @Nls title: String,
    settings: S,
    settingsCopy: S? = null,
    settingsToCommand: ((S) -> String)? = null,
    @Nls popupTitle: String? = null,
    @Nls okButtonText: String? = null,
    helpId: String? = null,
    setup: FragmentedDialogBuilder<S>.() -> Unit = {}
  ) : FragmentedDialog<S>(project, title, settings, settingsCopy, settingsToCommand, popupTitle, okButtonText, helpId, setup)

  // The caller's setup is wrapped in a lambda that calls commandLine(command, setup) on the
  // builder, so the command-line part is configured first through that call.
  class Commandline<S>(
    project: Project?,
    @Nls title: String,
    @Nls command: String,
    settings: S,
    settingsCopy: S? = null,
    settingsToCommand: ((S) -> String)? = null,
    @Nls popupTitle: String? = null,
    @Nls okButtonText: String? = null,
    helpId: String? = null,
    setup: FragmentedDialogCommandlineBuilder<S>.() -> Unit = {}
  ) : FragmentedDialog<S>(project, title, settings, settingsCopy, settingsToCommand, popupTitle, okButtonText, helpId,
                          { commandLine(command, setup) })

  private inner class MyDialogWrapper : DialogWrapper(project) {

    // hideMode(3) makes hidden options take no space, and the zero insets and gaps leave spacing
    // to the option components.
    val mainPanel: JPanel = JPanel(MigLayout(LC().insets("0").gridGap("0", "0").hideMode(3).noVisualPadding(),
                                             AC().grow()))

    // Assigned at the end of init and cancelled in dispose.
    private val myTimer: Future<*>
    // Null when there are no options, leaving focus to DialogWrapper's default.
    override fun getPreferredFocusedComponent(): JComponent? = myOptions.firstOrNull()?.focusableComponent

    override fun getHelpId(): String? = this@FragmentedDialog.helpId

    init {
      title = this@FragmentedDialog.title
      okButtonText?.let { setOKButtonText(it) }

      // Each option's visibility and applied state are brought up to date before any component is
      // laid out.
      myOptions.forEach { option ->
        option.refreshVisibility()
        option.performApply()
      }
      // createUI fills mainPanel before init() builds the dialog, which calls createCenterPanel
      // and createSouthPanel.
      createUI()
      init()
      // Periodically re-validates the options to enable or disable the OK button
      myTimer = EdtScheduledExecutorService.getInstance().scheduleWithFixedDelay({ this@MyDialogWrapper.updateOkAction() }, 0, 400,
                                                                                 TimeUnit.MILLISECONDS)
    }

    override fun createCenterPanel(): JPanel {
      return mainPanel
    }

    override fun dispose() {
      myOptions.forEach { Disposer.dispose(it) }
      // cancel(false) lets a check already in progress finish without interrupting it.
      myTimer.cancel(false)
      super.dispose()
    }

    override fun doOKAction() {
      // finally closes the dialog even if applying an option throws, and the exception still
      // propagates.
      try {
        myOptions.forEach { it.performApply(settings) }
      }
      finally {
        super.doOKAction()
      }
    }

    override fun createSouthPanel(): JComponent {
      val southPanel = super.createSouthPanel()!!

      // With a help ID, the first child of the south panel is taken to be the left-side panel, and
      // the controls go on its east side; otherwise they sit at the west of the whole south panel.
      if (this@FragmentedDialog.helpId != null) {
        val leftPanel = southPanel.components[0] as JPanel
        leftPanel.addControlPanel(BorderLayout.EAST)
      }
      else {
        southPanel.addControlPanel(BorderLayout.WEST)
      }

      return southPanel
    }

    fun rerender() {
      // The window and then the DialogWrapper are packed so the size follows options that were
      // just shown or hidden.
      window.pack()
      window.revalidate()

      pack()
      repaint()
    }

    private fun createUI() {
      val panel = JPanel(MigLayout(LC().insets("0").noGrid()))
      val tagsPanel = JPanel(MigLayout(LC().insets("0").noGrid().hideMode(3).noVisualPadding()))
      // Tag options flow together in one row under the others; every other option gets its own
      // line and stretches horizontally.
      myOptions.forEach { option ->
        Disposer.register(disposable, option)
        if (option.isTag()) {
          tagsPanel.add(option.component, CC().minHeight("30").gapAfter("0"))
        }
        else {
          panel.add(option.component, CC().newline().growX().pushX())
        }
        option.installWatcher()
      }
      mainPanel.add(panel, CC().growX().gapBefore("2"))
      mainPanel.add(tagsPanel, CC().newline().gapTop("5"))
    }

    private fun JComponent.addControlPanel(constrains: Any) {
      val panel = JPanel(MigLayout(LC().insets("0").noGrid().hideMode(3).noVisualPadding()))

      // With a help ID the dropdown gets a 7 px top gap and the copy button 8 px; without one they
      // get 4 px and 5 px.
      val gapTop = if (getHelpId() == null) 4 else 7
      // The dropdown is added only when at least one option can be removed.
      if (myOptions.any { it.isRemovable() }) {
        panel.add(createOptionsDropdown(), CC().gapTop("$gapTop").gapBefore("3"))
      }
      val cc = CC().gapTop("${gapTop + 1}").gapBefore("3")
      panel.addCopyCommandButtonIfNeeded(cc)

      add(panel, constrains)
    }

    private fun JPanel.addCopyCommandButtonIfNeeded(cc: CC) {
      if (settingsToCommand != null) {
        val inlineCopy = ActionsBundle.message("action.\$Copy.description")
        val myCopyCommand = IconButton(inlineCopy, AllIcons.General.InlineCopyHover, AllIcons.General.InlineCopy)
        // The command is built when clicked, from the object the options edit, so it reflects
        // unsaved changes.
        val myCopyButton = InplaceButton(myCopyCommand) { CopyPasteManager.getInstance().setContents(StringSelection(settingsToCommand.invoke(settingsCopy ?: settings))) }
        add(myCopyButton, cc)
      }
    }

    private fun updateOkAction() {
      // all() is true on an empty list, so a dialog without options can always be confirmed.
      isOKActionEnabled = myOptions.all { it.isValid() }
    }

    private fun createOptionsDropdown(): AbstractButton {
      // A new popup is built from createActionGroup on each click, with speed search, so toggle
      // states are current.
      val dropDownLink = DropDownLink<String>("Modify options") { link ->
        JBPopupFactory.getInstance().createActionGroupPopup(popupTitle, createActionGroup(),
                                                            DataManager.getInstance().getDataContext(link),
                                                            JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, true)
      }
      return dropDownLink.withMnemonic('M'.code)
    }

    // Removable options become top-level toggles. A group with popupInfo becomes a named submenu
    // whose hint is its description, and a group without popupInfo adds its removable options to
    // the top level. Other option kinds get no entry.
    fun createActionGroup(): DefaultActionGroup {
      val group = DefaultActionGroup()

      myOptions.forEach { fragment ->
        when (fragment) {
          is FragmentedDialogRemovableOption<*, *> -> group.add(ToggleOptionAction(fragment))
          is FragmentedDialogOptionsGroup -> {
            val popupInfo = fragment.popupInfo
            if (popupInfo != null) {
              val subGroup = DefaultActionGroup(popupInfo.name, true)
              popupInfo.hint?.let { subGroup.templatePresentation.description = it }
              popupInfo.popupDescription?.let { subGroup.templatePresentation.putClientProperty(Presentation.PROP_VALUE, it) }
              fragment.options.filterIsInstance<FragmentedDialogRemovableOption<*, *>>().forEach { subGroup.add(ToggleOptionAction(it)) }
              group.add(subGroup)
            }
            else {
              fragment.options.filterIsInstance<FragmentedDialogRemovableOption<*, *>>().forEach { group.add(ToggleOptionAction(it)) }
            }
          }
        }
      }

      return group
    }

    // DumbAware keeps the toggle usable while the project is being indexed.
    private inner class ToggleOptionAction(private val fragment: FragmentedDialogRemovableOption<*, *>) : ToggleAction(
      fragment.name),
                                                                                                          DumbAware {
      init {
        templatePresentation.description = fragment.popupHint
        fragment.popupDescription?.let { templatePresentation.putClientProperty(Presentation.PROP_VALUE, it) }
      }

      override fun isSelected(e: AnActionEvent): Boolean {
        return fragment.isSelected()
      }

      override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
      }

      override fun setSelected(e: AnActionEvent, state: Boolean) {
        fragment.toggle(state)
        // Re-checks validity right away instead of waiting for the next timer tick.
        updateOkAction()
      }

      override fun update(e: AnActionEvent) {
        super.update(e)
        // The toggle is disabled when the option reports it cannot be selected.
        e.presentation.isEnabled = fragment.isCanBeSelected()
      }
    }
  }

  // Fired on user activity; isToggle true makes the dialog re-apply options and repack.
  fun interface UserActivityListener {
    fun notifyAboutActivity(isToggle: Boolean)
  }
}
