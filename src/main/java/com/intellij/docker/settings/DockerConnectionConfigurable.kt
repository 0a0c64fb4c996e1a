/*
 * Settings page for one Docker connection. Each connection configurator extension adds a radio
 * button and its editor to the panel, one after another, in a coroutine on the UI thread; a
 * path-mapping editor and a status line sit below them. When the panel's activity listener fires
 * or reset runs, each editor is told whether it is selected, and once every editor is built the
 * chosen one is tested on a throwaway configuration. apply writes the selected editor and the path
 * mappings into the shared configuration, reset reads them back, and isModified compares the two.
 * The coroutine scope is created on first use and cancelled when this object is disposed.
 */
package com.intellij.docker.settings

import com.intellij.icons.AllIcons
import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerMainCoroutineScopeHolder
import com.intellij.docker.connection.DockerConnectionConfigurator
import com.intellij.docker.connection.DockerConnectionTester
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.installActivityListener
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsSafe
import com.intellij.remoteServer.CloudBundle
import com.intellij.remoteServer.RemoteServerConfigurable
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.Panel
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.ui.JBEmptyBorder

import java.util.function.Supplier

import javax.swing.ButtonGroup
import javax.swing.JComponent

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import net.miginfocom.layout.LC
import net.miginfocom.swing.MigLayout

internal class DockerConnectionConfigurable(private val configuration: DockerCloudConfiguration) : RemoteServerConfigurable(), CheckedDisposable {

  /**
   * Set by dispose and read by isDisposed; volatile so readers on other threads see the change.
   */
  private @Volatile var myIsDisposed = false

  /**
   * Registering the cancel with Disposer stops the build job and any pending connection test on
   * dispose; the supervisor scope keeps one failed child from cancelling the others.
   */
  private val myScope by lazy {
    val newScope = DockerMainCoroutineScopeHolder.getInstance().createChildScope(supervisor = true)
    Disposer.register(this) { newScope.cancel() }
    newScope
  }

  private val myPathMappingEditor = DockerPathMappingEditor()
  /**
   * Filled together with myContributedEditors under the same configurator id, and cleared together
   * on reconfigure.
   */
  private val myContributedButtons: MutableMap<String, JBRadioButton> = mutableMapOf()
  private val myContributedEditors: MutableMap<String, DockerConnectionConfigurator.ContributedEditor> = mutableMapOf()
  private val myProgressIconHolder = JBLabel(AnimatedIcon.Default.INSTANCE)
  /**
   * Bound to the status label and written only by testConnectionIfPossible.
   */
  private val myConnectionStatusText = AtomicProperty<@NlsSafe String>("")
  private val myButtonsGroup = ButtonGroup()
  /**
   * Stays false until a build run has handled every configurator, so no test runs against a partly
   * built list.
   */
  private var myCanCheckConnection = false
  /**
   * Latest build run: cancelled before a new one starts, and compared by identity in its
   * completion handler.
   */
  private var myConfigureJob: Job? = null
  private val myConnectionChecker = DockerConnectionTester()

  // Ids of configurators whose editors are still being created; the progress icon is shown while any are pending.
  private val myInProgressConfiguratorsSet = object : HashSet<String>() {
    // Each change updates the icon, e.g. add "a" shows it and remove "a" hides it once the set is
    // empty.
    override fun add(element: String): Boolean = super.add(element).also { updateProgressIcon() }

    override fun remove(element: String): Boolean = super.remove(element).also { updateProgressIcon() }

    override fun clear() {
      super.clear()
      updateProgressIcon()
    }

    private fun updateProgressIcon() {
      myProgressIconHolder.isVisible = isNotEmpty()
    }
  }

  /**
   * The base class's connection check is turned off; this page runs its own test in
   * testConnectionIfPossible.
   */
  override fun canCheckConnection(): Boolean = false

  override fun isDisposed(): Boolean = myIsDisposed

  override fun dispose() {
    myIsDisposed = true
  }

  override fun createComponent(): JComponent {
    // Copied once per createComponent call, so reconfigure rebuilds from this same list.
    val configurators = ArrayList(DockerConnectionConfigurator.EP_NAME.extensionList)

    // No grid, a left inset of 10 and no gaps; each button and editor is added with "wrap", one
    // per row.
    val mainPlaceHolder = Panel(layout = MigLayout(LC().noGrid().insets("0 10 0 0").gridGap("0", "0")))

    mainPlaceHolder.installActivityListener(this, myScope) {
      updateConnectionComponentsAvailability()
    }

    fun configureMainPlaceHolder() {
      myConfigureJob?.cancel()
      // Any modality lets it run while a modal settings dialog is open; UNDISPATCHED runs the body
      // in the caller's thread until its first suspension.
      val job = myScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement(), CoroutineStart.UNDISPATCHED) {
        for (configurator in configurators) {
          myInProgressConfiguratorsSet.add(configurator.id)
          val editor = try {
            configurator.createEditor()
          }
          catch (e: CancellationException) {
            // Rethrown so cancellation by reconfigure or dispose ends the loop instead of becoming
            // an UnavailableEditor.
            throw e
          }
          catch (e: Exception) {
            // The kind's program is absent or failed: the kind is still offered, showing why.
            UnavailableEditor(e)
          }
          myInProgressConfiguratorsSet.remove(configurator.id)
          // A null editor means the configurator offers nothing here, so it gets no button.
          if (editor == null) continue
          val button = JBRadioButton(configurator.label)
          myButtonsGroup.add(button)
          myContributedButtons[configurator.id] = button
          myContributedEditors[configurator.id] = editor
          mainPlaceHolder.add(button, "wrap")
          mainPlaceHolder.add(editor.component, "wrap")
        }
        // Skipped if the run is cancelled, which keeps connection tests off.
        myCanCheckConnection = true
      }
      myConfigureJob = job
      job.invokeOnCompletion {
        // Runs on normal completion, failure or cancellation, so the progress icon is always
        // hidden at the end of the latest run.
        if (myConfigureJob === job) myInProgressConfiguratorsSet.clear()
      }
    }

    val panel = panel {
      row {
        actionButton(object : AnAction(Supplier { DockerBundle.message("DockerConnectionConfigurable.action.reconfigure.text") },
                                       AllIcons.Actions.Refresh) {
          override fun actionPerformed(e: AnActionEvent) {
            // Tests are turned off first; the new run then cancels the old job before rebuilding.
            myCanCheckConnection = false
            mainPlaceHolder.removeAll()
            myContributedButtons.clear()
            myContributedEditors.clear()
            myInProgressConfiguratorsSet.clear()
            configureMainPlaceHolder()
          }
        })
      }
      row {
        cell(mainPlaceHolder).align(Align.FILL)
        // The first build starts while the panel itself is still being built.
        configureMainPlaceHolder()
      }
      row {
        cell(myProgressIconHolder)
        label("").bindText(myConnectionStatusText)
      }
      row {
        cell(myPathMappingEditor).align(Align.FILL)
      }
    }.withBorder(JBEmptyBorder(10))

    return panel
  }

  /**
   * Only the selected button decides. If it belongs to another configurator than the stored one
   * (stored "a", selected "b"), the result is true. If it is the same one, the configurator's
   * check decides, together with an element-by-element identity comparison of the path mappings.
   * With no selection the result is false.
   */
  override fun isModified(): Boolean {
    myContributedButtons.forEach { (id, button) ->
      if (button.isSelected) {
        val configurator = DockerConnectionConfigurator.findById(id)!!
        if (id == configuration.customConfiguratorId) {
          val editor = myContributedEditors[id]!!
          return configurator.isEditorModified(editor, configuration)
                 || !ContainerUtil.equalsIdentity(myPathMappingEditor.items, configuration.pathMappings)
        }
        else {
          return true
        }
      }
    }

    return false
  }

  override fun apply() {
    // Connection fields are cleared first so only the selected editor's values remain; with no
    // selection the error below leaves them cleared and the path mappings unchanged.
    configuration.apiUrl = ""
    configuration.certificatesPath = null
    configuration.customConfiguratorId = null
    myContributedButtons.forEach { (id, radio) ->
      val editor = myContributedEditors[id] ?: return@forEach
      if (radio.isSelected) {
        editor.applyTo(configuration)
        configuration.customConfiguratorId = id
      }
    }

    if (configuration.customConfiguratorId == null) {
      throw RuntimeConfigurationError(DockerBundle.message("DockerCloudConfigurable.error.connectionNotSpecified"))
    }

    // Stored as an immutable copy; List.copyOf throws on null elements.
    configuration.pathMappings = java.util.List.copyOf(myPathMappingEditor.items)
  }

  override fun reset() {
    // The stored configurator's button is selected and its editor reset first; if that id has no
    // button yet, nothing is selected.
    val customConfiguratorId = configuration.customConfiguratorId
    customConfiguratorId?.let { selectedId ->
      myContributedButtons[selectedId]?.let { button ->
        val editor = myContributedEditors[selectedId]
        button.isSelected = true
        editor!!.resetFrom(configuration)
      }
    }
    // The other editors are also reset from the same configuration.
    myContributedEditors.forEach { (id, editor) ->
      if (id == customConfiguratorId) return@forEach
      editor.resetFrom(configuration)
    }

    myPathMappingEditor.items = configuration.pathMappings
    // Launched so the connection test after a reset does not run inside reset itself.
    myScope.launch {
      updateConnectionComponentsAvailability()
    }
  }

  private suspend fun updateConnectionComponentsAvailability() {
    // An editor with no matching button is marked not selected.
    myContributedEditors.forEach { (id, editor) ->
      editor.setEditorIsSelected(myContributedButtons[id]?.isSelected == true)
    }

    testConnectionIfPossible()
  }

  private suspend fun testConnectionIfPossible() {
    if (!myCanCheckConnection) return
    // The first editor whose button is selected; with none, the status text is left as it is.
    val (id, editor) = myContributedEditors.entries.find { myContributedButtons[it.key]?.isSelected == true } ?: return
    // A throwaway configuration, so testing never writes into the real one before apply.
    val configuration = DockerCloudConfiguration().apply {
      customConfiguratorId = id
    }

    // A failing applyTo, such as UnavailableEditor's, is reported as a cannot-connect status with
    // the error.
    val applyResult = runCatching { editor.applyTo(configuration) }
    applyResult.exceptionOrNull()?.let { error ->
      myConnectionStatusText.set(CloudBundle.message("cloud.status.cannot.connect", error))
      return
    }

    myConnectionStatusText.set(CloudBundle.message("task.title.connecting"))
    val connectionResult = runCatching {
      myConnectionChecker.testConnection(configuration)
    }
    connectionResult.exceptionOrNull()?.let { error ->
      myConnectionStatusText.set(CloudBundle.message("cloud.status.cannot.connect", error))
      return
    }

    myConnectionStatusText.set(CloudBundle.message("cloud.status.connection.successful"))
  }

  /**
   * The editor of a kind whose own editor could not be made: it shows the failure, and applying it reports the failure.
   */
  private class UnavailableEditor(private val failure: Exception) : DockerConnectionConfigurator.ContributedEditor() {
    /**
     * There is nothing to reset; the label shows only the failure.
     */
    override fun resetEditorFrom(s: DockerCloudConfiguration) {
    }

    override fun applyEditorTo(s: DockerCloudConfiguration) {
      // Makes apply abort with the failure message, and the connection test reports the same
      // message.
      throw RuntimeConfigurationError(failure.message.orEmpty())
    }

    override fun createEditor(): JComponent = JBLabel(failure.message.orEmpty())
  }
}
