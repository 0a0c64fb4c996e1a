/*
 * Builds the toolbar strip shown above HTTP request files: a row of registered HTTP client actions
 * ending in an environment combo box, plus a links area on the right holding the examples
 * hyperlink label. The panel is the toolbar's target component, so the actions get the current
 * file, a v2 marker and the label component through getData. The environment chooser sets its text
 * from the selected environment and builds its popup from the current environment plus environment
 * lists cached on the combo button. Opening the combo for a PSI file goes through a coroutine
 * rather than showing the popup at once. Each environment entry selects its environment when
 * clicked and also offers a submenu to select it or open its public or private environment file.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpClientDataKeys
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.environment.orEmpty
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.ListPopup
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Weighted
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import kotlinx.coroutines.launch

internal class HttpClientNotificationPanelV2(
  private val currentFile: VirtualFile,
  fileEditor: FileEditor,
  isWhatsNewNeeded: AtomicProperty<Boolean>,
) : EditorNotificationPanel(fileEditor, EditorNotificationPanel.getToolbarBackground(), null, EditorNotificationPanel.Status.Info), HttpClientNotificationPanel, Weighted {

  private val examplesHyperlinkLabel: HttpClientNotificationPanelExamplesHyperlinkLabel = HttpClientNotificationPanelExamplesHyperlinkLabel(this::executeAction, isWhatsNewNeeded, true)

  init {
    // Clears the components the EditorNotificationPanel constructor added, so only the toolbar and
    // links area added below remain.
    removeAll()

    border = JBUI.Borders.empty()

    val actionManager = ActionManager.getInstance()

    val myGroup = DefaultActionGroup().apply {
      addAction(actionManager.getAction("HttpClient.Add"))
      addAction(actionManager.getAction("RESTClient.ShowHistory"))
      addSeparator()
      addAction(actionManager.getAction("HTTPClientConvertToCurlAndCopy"))
      addAction(actionManager.getAction("HTTPClient.Convert"))
      addSeparator()
      addAction(actionManager.getAction("HTTPClient.RunAll"))
      addSeparator()
      addAction(EnvironmentChooserAction())
    }

    val toolbar = actionManager.createActionToolbar("HttpClient.NotificationPanel", myGroup, true)
    // Makes the toolbar resolve its data context from this panel, which is how its actions reach
    // getData below.
    toolbar.targetComponent = this

    add(toolbar.component, BorderLayout.CENTER)

    val panel = JPanel(BorderLayout())
    // Wrapping the label in a BorderLayout panel lets it fill the slot inside the inherited
    // myLinksPanel.
    panel.add(examplesHyperlinkLabel.component, BorderLayout.CENTER)
    myLinksPanel.add(panel)
    add(myLinksPanel, BorderLayout.EAST)
    putClientProperty(FileEditorManager.SEPARATOR_DISABLED, true)
  }

  override fun getActionPlace(): String {
    // Same place string as the toolbar created in init and the chooser's popup place.
    return "HttpClient.NotificationPanel"
  }

  override fun getData(dataId: String): Any? {
    // Marker key so that actions can tell they were invoked from this toolbar.
    if (HTTP_CLIENT_IS_TOOLBAR_V2.`is`(dataId)) {
      return true
    }

    if (CommonDataKeys.VIRTUAL_FILE.`is`(dataId)) {
      return currentFile
    }

    if (HttpClientDataKeys.EXAMPLES_TOOLBAR_HYPERLINK_LABEL.`is`(dataId)) {
      return examplesHyperlinkLabel.component
    }

    // Any other key returns null, which leaves the lookup to other data providers.
    return null
  }

  /**
   * Combo box listing the environments that can be selected for the current file, shown with an
   * "environment" label on its left.
   */
  internal class EnvironmentChooserAction : ComboBoxAction(), DumbAware {
    init {
      isSmallVariant = true
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      // Runs update on a background thread, so update must only read data from the event and not
      // touch Swing components.
      return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
      // A null environment shows the "no environment" text, the select-before-run marker shows its
      // own text, and any other value is shown as the environment name itself.
      val env = HttpClientSelectedEnvironments.get(e)
      e.presentation.text = when {
        env == null -> RestClientBundle.message("http.request.no.environment.action.text")
        HttpClientSelectedEnvironments.isSelectBeforeRun(env) -> RestClientBundle.message("http.request.select.before.run.action.text")
        else -> env
      }
    }

    /**
     * Also passed into the popup factory below, so disabled entries stay visible in the popup
     * list.
     */
    override fun shouldShowDisabledActions(): Boolean {
      return true
    }

    override fun createActionPopup(group: DefaultActionGroup, context: DataContext, disposeCallback: Runnable?): ListPopup {
      val popup = JBPopupFactory.getInstance().createActionGroupPopup(
        myPopupTitle,
        group,
        context,
        JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
        shouldShowDisabledActions(),
        disposeCallback,
        maxRows,
        preselectCondition,
        ActionPlaces.getPopupPlace("HttpClient.NotificationPanel")
      )
      popup.minimumSize = Dimension(minWidth, minHeight)

      val project = context.getData(CommonDataKeys.PROJECT)
      // While the project is indexing, the popup gets an extra centred ad line at the bottom.
      if (project != null && DumbService.isDumb(project)) {
        popup.setAdText(RestClientBundle.message("http.client.more.environments.ad.text"), SwingConstants.CENTER)
      }

      return popup
    }

    override fun createPopupActionGroup(button: JComponent, context: DataContext): DefaultActionGroup {
      val actionManager = ActionManager.getInstance()

      // Entries go in this order: "no environment", the current environment, file-related ones,
      // project-wide ones, the select-before-run entry, then the new environment file action.
      val myGroup = HttpClientNotificationPanelV2EnvironmentChooserActionCreatePopupActionGroupMyGroupClosure()
      myGroup.addAction(
        EnvironmentAction(null)
      )

      // Stays false without a project, which leaves out the select-before-run entry.
      var hasEnvironments = false

      val project = context.getData(CommonDataKeys.PROJECT)
      if (project != null) {
        val file = context.getData(CommonDataKeys.PSI_FILE)
        val virtualFile = file?.virtualFile
        var currentEnv: String? = null

        if (file != null && virtualFile != null) {
          val env = HttpClientSelectedEnvironments.getInstance(project).get(virtualFile)
          currentEnv = env
          // The select-before-run marker is not a real environment, so it never gets a "current"
          // section.
          if (env != null && !HttpClientSelectedEnvironments.isSelectBeforeRun(env)) {
            myGroup.add(Separator(RestClientBundle.message("http.client.current.environment.separator.text")))
            myGroup.addAction(EnvironmentAction(env))
          }
        }

        // Environment lists come only from data cached on the button; when nothing is cached yet,
        // orEmpty yields empty lists and only the fixed entries appear.
        val data = button.getClientProperty(HttpClientNotificationPanelV2SlowData.Cache) as? HttpClientNotificationPanelV2SlowData
        val environments = data?.environments.orEmpty()

        if (environments.fileRelated.isNotEmpty()) {
          myGroup.add(Separator(RestClientBundle.message("http.client.for.current.file.separator.text")))
        }

        // Skips the current environment so it is listed once: with current "dev" and file-related
        // [dev, test], only test is added here.
        for (it in environments.fileRelated) {
          if (currentEnv != it.name) {
            myGroup.add(EnvironmentAction(it.name))
          }
        }

        // The project-wide header appears only when both lists are non-empty; project environments
        // alone follow without a header.
        if (environments.fileRelated.isNotEmpty() && environments.fromProject.isNotEmpty()) {
          myGroup.add(Separator(RestClientBundle.message("http.client.from.whole.project.separator.text")))
        }

        for (it in environments.fromProject) {
          if (currentEnv != it.name) {
            myGroup.add(EnvironmentAction(it.name))
          }
        }

        hasEnvironments = environments.fileRelated.isNotEmpty() || environments.fromProject.isNotEmpty()
      }

      myGroup.addSeparator()
      if (hasEnvironments) {
        val s = RestClientBundle.message("http.request.select.before.run.action.text")
        // Offered only when at least one file-related or project environment exists.
        myGroup.add(HttpClientNotificationPanelV2EnvironmentChooserActionCreatePopupActionGroupClosure(s))

        myGroup.addSeparator()
      }

      myGroup.addAction(actionManager.getAction("HTTPClientNewEnvironmentFile"))

      return myGroup
    }

    /**
     * Wraps the combo button in a panel with a small-font label on its left; labelFor ties the
     * label to the button for accessibility.
     */
    override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
      val button = createComboBoxButton(presentation)

      val label = JLabel(RestClientBundle.message("http.client.environment.selector.label")).also {
        it.font = JBUI.Fonts.toolbarSmallComboBoxFont()
        it.labelFor = button
      }

      val panel = JPanel(BorderLayout(JBUI.scale(3), 0)).also {
        it.add(button, BorderLayout.CENTER)
        it.add(label, BorderLayout.WEST)
        it.border = JBUI.Borders.empty(0, 6, 0, 3)
      }

      return panel
    }

    override fun createComboBoxButton(presentation: Presentation): ComboBoxButton {
      return MyCombobox(presentation)
    }

    inner class MyCombobox(presentation: Presentation) : ComboBoxButton(presentation) {
      override fun showPopup() {
        val file = dataContext.getData(CommonDataKeys.PSI_FILE)
        // Without a PSI file there is nothing to load, so the popup opens straight away.
        if (file == null) {
          super.showPopup()
          return
        }

        // Launches on the HTTP client coroutine scope and returns at once, so any popup for a PSI
        // file comes from the launched block, not from this call.
        HttpClientCoroutinesService.getInstance().scope().launch(
          block = HttpClientNotificationPanelV2EnvironmentChooserActionMyComboboxShowPopupClosure(this, file)
        )
      }

      // Shows the combobox's original popup; used by the coroutine that loads the environments first.
      internal fun superShowPopup() {
        super.showPopup()
      }
    }
  }

  /**
   * With isPerformGroup, clicking the entry runs actionPerformed while the entry still has a
   * submenu; a null env gives a plain "no environment" entry with no children.
   */
  private class EnvironmentAction(@NlsSafe val env: String?) : DefaultActionGroup(), DumbAware {
    init {
      templatePresentation.isPerformGroup = true
      templatePresentation.isPopupGroup = true

      templatePresentation.text = env ?: RestClientBundle.message("http.request.no.environment.action.text")

      if (env != null) {
        add(object : AnAction(RestClientBundle.message("http.request.select.environment.action.text")) {
          override fun actionPerformed(e: AnActionEvent) {
            // Qualified with this@EnvironmentAction because this inner AnAction has no env of its
            // own.
            HttpClientSelectedEnvironments.set(e, this@EnvironmentAction.env)
          }
        })

        // Two entries for the same environment, one opening its public file and one its private
        // file.
        add(
          EditEnvFileAction(
            text = RestClientBundle.message("http.request.navigate.to.public.environment.action.text"),
            isPrivate = false,
            envName = env,
          )
        )

        add(
          EditEnvFileAction(
            text = RestClientBundle.message("http.request.navigate.to.private.environment.action.text"),
            isPrivate = true,
            envName = env,
          )
        )
      }
    }

    override fun actionPerformed(e: AnActionEvent) {
      // Passes env as is, including null for the "no environment" entry.
      HttpClientSelectedEnvironments.set(e, env)
    }
  }

  override fun getWeight(): Double {
    // Fixed weight through which Weighted orders this panel among other editor notification
    // panels.
    return -100.0
  }
}
