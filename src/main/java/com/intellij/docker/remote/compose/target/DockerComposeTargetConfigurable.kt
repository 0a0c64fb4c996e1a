/*
 * Builds the settings form for a Docker Compose target and keeps its service list in step with the
 * chosen compose files. createPanel lays out the rows, then either fills in file paths from a
 * guessed base directory or loads services for the saved files. updateServiceNameComboBox checks
 * the files and parses the services off the UI thread, or inline in unit test mode. It hands the
 * result back on the UI thread to a success or error handler, and each handler replaces the combo
 * box model. The waitingForDockerComposeServiceName flag is true while a load runs, and setting it
 * back to false runs the registered load listeners.
 */
package com.intellij.docker.remote.compose.target

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.util.getEffectiveDockerComposeProjectName
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeConfigurationParserUtil
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeFileConfigurationProvider
import com.intellij.docker.deployment.ui.DockerComposePaths
import com.intellij.docker.deployment.ui.compose.DockerComposeFilesTextField
import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.docker.remote.CollectionComboBoxModelWithPlaceholder
import com.intellij.docker.remote.target.utils.addLanguageRow
import com.intellij.docker.utils.DockerUtils
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.execution.target.LanguageRuntimeType
import com.intellij.execution.target.targetType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.options.BoundConfigurable
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.impl.BackgroundableProcessIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.StatusPanel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty
import org.jetbrains.annotations.Nls
import java.io.IOException
import java.nio.file.Paths
import kotlin.math.max
import kotlin.reflect.KMutableProperty0

/**
 * primaryLanguage is a var because the language row in createPanel writes the user's choice back
 * into it.
 */
class DockerComposeTargetConfigurable(
  internal val project: Project,
  internal val config: DockerComposeTargetEnvironmentConfiguration,
  internal var primaryLanguage: LanguageRuntimeType<*>?
) : BoundConfigurable(
  config.displayName,
  config.targetType.helpTopic
) {
  /**
   * These lateinit components must be assigned before they are read; createPanel reads
   * configurationFilesTextField right after building the rows.
   */
  internal lateinit var configurationFilesTextField: DockerComposeFilesTextField
  internal lateinit var environmentVariablesTextField: EnvironmentVariablesTextFieldWithBrowseButton
  internal lateinit var projectNameTextField: JBTextField
  internal lateinit var dockerComposeServiceNameComboBox: ComboBox<String>
  /**
   * Backs projectNameEmptyTextField by delegation, so writing that var updates this property and
   * whatever observes it.
   */
  internal val effectiveProjectNameProperty = AtomicProperty("")

  private var projectNameEmptyTextField: String by effectiveProjectNameProperty

  /**
   * Run once each time the waiting flag is set to false, after both a successful and a failed
   * load.
   */
  private val myLoadServicesListeners = ArrayList<Function0<Unit>>()
  internal fun addLoadServicesListener(listener: Function0<Unit>) {
    myLoadServicesListeners.add(listener)
  }

  companion object {
    private val LOG: Logger = Logger.getInstance(DockerComposeTargetConfigurable::class.java)
    /**
     * Anchored at the start, so replacing the match strips only the valid leading run. For
     * "my.app" it strips "my" and leaves ".app", so '.' is reported; for "_x" nothing matches,
     * because the first character must be a letter or digit, and '_' is reported.
     */
    private val PROJECT_NAME_REGEX = "^[a-z0-9][a-z0-9_-]*".toRegex()
  }

  /**
   * Holds the message of the last failed service load; it is cleared to null when a new load
   * starts.
   */
  private var configurationError: String? = null
  private val statusPanel = StatusPanel()
  /**
   * While true, a load error is stored in configurationError but not shown as a failure on the
   * status panel.
   */
  private var validationPhase = false
  /**
   * The callback fires the load listeners only when the new value is false.
   */
  internal var waitingForDockerComposeServiceName by DockerUtils.atomicObservableProperty(false) { value ->
    if (!value) {
      myLoadServicesListeners.forEach { it() }
    }
  }

  override fun createPanel(): DialogPanel {
    val mainPanel = panel {
      // The language row is offered only when no language was passed in and the config has no
      // resolved runtimes.
      if (primaryLanguage == null && config.runtimes.resolvedConfigs().isEmpty()) {
        addLanguageRow(MutableProperty({ primaryLanguage }, { primaryLanguage = it }))
      }
      row(message("DockerComposeCredentialsEditor.server.text")) { serverRow(this@DockerComposeTargetConfigurable) }
      row(message("DockerComposeCredentialsEditor.configuration.files.text")) {
        configurationFilesRow(this@DockerComposeTargetConfigurable)
      }
      row(message("DockerComposeServiceScaleDialog.service.label")) {
        serviceRow(this@DockerComposeTargetConfigurable)
      }
      row(message("DockerComposeCredentialsEditor.project.name.text")) { projectNameRow(this@DockerComposeTargetConfigurable) }
      row(message("DockerContainerSettingsUI.environment.variables.text")) {
        environmentVariablesRow(this@DockerComposeTargetConfigurable)
      }
    }

    // With no saved files, paths are seeded from a guessed base directory if one is found;
    // otherwise services are loaded for the saved files.
    if (config.configurationFiles.isEmpty()) {
      DockerComposePaths.guessBaseDir(project, null)?.let {
        configurationFilesTextField.initComposeFilePaths(it.path)
      }
    }
    else {
      updateServiceNameComboBox()
    }
    // Runs after the rows exist, because normalizedProjectName reads the files and environment
    // fields.
    updateProjectNameEmptyText()

    return mainPanel
  }

  internal fun updateServiceNameComboBox() {
    // This progress action is passed to the handlers, which end it with done or failed.
    val action = statusPanel.progress(message("DockerComposeCredentialsEditor.processing"), false)
    configurationError = null
    waitingForDockerComposeServiceName = true
    val configurationFilePaths = arrayListOf<String>()
    val files = configurationFilesTextField.configurationFiles
    // Only a missing first file is fatal; later missing files are skipped. For [a.yml present,
    // b.yml missing], only a.yml is parsed.
    for (i in files.indices) {
      val configurationFile = files[i]
      if (Paths.get(configurationFile).toFile().exists()) {
        configurationFilePaths.add(configurationFile)
      }
      else if (i == 0) {
        handleComposeServiceNamesError(action, message("DockerComposeCredentialsEditor.error.base.configuration.file.does.not.exist",
                                                       configurationFile))
        // The error handler has already reset the waiting flag and the model, so nothing is
        // parsed.
        return
      }
    }
    DockerComposeConfigurationParserUtil.saveDockerComposeFiles(configurationFilePaths)

    // Both IO and runtime failures are logged and reported through the error handler.
    // ModalityState.any lets the UI update run even while a modal dialog is open.
    val getServices = Runnable {
      try {
        val services = DockerComposeFileConfigurationProvider.getInstance().getServices(
          configurationFilePaths, config.dockerServer?.configuration as DockerCloudConfiguration?)
          .sortedWith(String.CASE_INSENSITIVE_ORDER)
          .toMutableList()
        ApplicationManager.getApplication().invokeAndWait({
          handleComposeServiceNamesSuccess(action, services)
        }, ModalityState.any())
      }
      catch (e: IOException) {
        LOG.info(e)
        ApplicationManager.getApplication().invokeAndWait({
          handleComposeServiceNamesError(action, e.message)
        }, ModalityState.any())
      }
      catch (e: RuntimeException) {
        LOG.info(e)
        ApplicationManager.getApplication().invokeAndWait({
          handleComposeServiceNamesError(action, e.message)
        }, ModalityState.any())
      }
    }

    // In unit test mode the parse runs synchronously, so the model is filled before the test
    // selection is made.
    if (ApplicationManager.getApplication().isUnitTestMode) {
      selectTestService(getServices)
    }
    else {
      val task: Task.Backgroundable = object : Task.Backgroundable(project,
                                                                   message("DockerComposeCredentialsEditor.getting.services.from.compose.configuration")) {
        override fun run(indicator: ProgressIndicator) {
          getServices.run()
        }
      }
      ProgressManager.getInstance().runProcessWithProgressAsynchronously(task, BackgroundableProcessIndicator(task))
    }
  }

  internal fun updateProjectNameEmptyText() {
    projectNameEmptyTextField = normalizedProjectName
  }

  /**
   * Replacing the model with an empty one drops any stale services, and resetting the flag fires
   * the listeners.
   */
  private fun handleComposeServiceNamesError(action: StatusPanel.Action, message: @Nls String?) {
    configurationError = message
    if (!validationPhase) {
      action.failed(configurationError)
    }
    dockerComposeServiceNameComboBox.model = CollectionComboBoxModel<String>()
    waitingForDockerComposeServiceName = false
  }

  private fun selectTestService(
    getServices: Runnable
  ) {
    getServices.run()
    dockerComposeServiceNameComboBox.selectedIndex = 1
  }

  private fun handleComposeServiceNamesSuccess(
    action: StatusPanel.Action,
    services: MutableList<String>
  ) {
    val noServicePlaceholder = message("DockerComposeCredentialsEditor.no.service.placeholder")
    val modelService = config.serviceName
    // Keep the saved service if it is still listed; if none was saved and there is exactly one
    // service, pick it; otherwise show the placeholder. For [api, db] with nothing saved, the
    // placeholder is chosen.
    val selectedItem = when {
      modelService != null && services.contains(modelService) -> modelService
      modelService == null && services.size == 1 -> services.first()
      else -> noServicePlaceholder
    }

    // The width prototype is a run of '#' as long as the longer of the placeholder and the longest
    // service name. With a 10-character placeholder and "frontend" (8), it uses 10; with no
    // services, the placeholder length.
    dockerComposeServiceNameComboBox.prototypeDisplayValue = "#".repeat(max(noServicePlaceholder.length,
                                                                      services.takeIf { it.isNotEmpty() }?.maxOf { it.length } ?: 0))
    dockerComposeServiceNameComboBox
      .setModel(CollectionComboBoxModelWithPlaceholder(services, selectedItem, noServicePlaceholder))

    waitingForDockerComposeServiceName = false
    action.done()
  }

  /**
   * Returns null both when nothing is selected and when the placeholder is selected, so callers
   * never see the placeholder text.
   */
  internal fun getNormalizedSelectedServiceName(): String? {
    val serviceName = dockerComposeServiceNameComboBox.selectedItem as? String ?: return null
    if (serviceName == message("DockerComposeCredentialsEditor.no.service.placeholder")) {
      return null
    }
    return serviceName
  }

  /**
   * Derives the effective name from the files and environment variables, then lowercases it. It
   * returns "" when no name is found or the result is invalid: "My App" becomes "my app", and the
   * space makes it "".
   */
  private val normalizedProjectName: String
    get() {
      val configurationFiles = configurationFilesTextField.configurationFiles.map { Paths.get(it) }
      val projectName = getEffectiveDockerComposeProjectName(null, configurationFiles, environmentVariablesTextField.envs)
                        ?: return ""

      val normalizedProjectName = projectName.lowercase()
      return if (validateProjectName(normalizedProjectName) == null) normalizedProjectName
      else ""
    }

  internal fun validateProjectName(projectName: String): ValidationInfo? {
    // The case check comes first, so an uppercase name reports only the lowercase rule.
    if (projectName.lowercase() != projectName) {
      return ValidationInfo(message("DockerComposeCredentialsEditor.project.name.validate.lowercase"))
    }
    val unsupportedSymbol = projectName.replace(PROJECT_NAME_REGEX, "").firstOrNull()
    if (unsupportedSymbol != null) {
      @Suppress("HardCodedStringLiteral")
      return ValidationInfo(message("DockerComposeCredentialsEditor.project.name.validate.symbol", unsupportedSymbol), projectNameTextField)
    }
    return null
  }

  internal fun Row.serviceComboBox(serviceNameProp: KMutableProperty0<String?>,
                                   waitingForServiceNameBinding: KMutableProperty0<Boolean>): Cell<@NlsSafe ComboBox<String?>> {
    return cell(ComboBox(CollectionComboBoxModel<String?>()))
      .applyToComponent(serviceComboBoxApply(waitingForServiceNameBinding, serviceNameProp))
      .bind(serviceComboBoxGetter(), { component, value ->
        if (!waitingForDockerComposeServiceName) {
          val currentModel = component.model as CollectionComboBoxModel<String?>
          if (!currentModel.contains(value)) {
            currentModel.add(value)
          }
          component.selectedItem = value
        }
      }, serviceNameProp.toMutableProperty())
  }
}
