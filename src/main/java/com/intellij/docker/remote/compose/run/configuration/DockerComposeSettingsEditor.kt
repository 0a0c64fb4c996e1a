/*
 * Edits the Docker Compose command line of a run configuration: one text field holds the user's
 * compose options and a read-only field previews the full command built from them. resetEditorFrom
 * loads stored DockerComposeSettings from the configuration's copyable user data, takes compose
 * file paths and the service name from the SDK's compose credentials, then fills both fields.
 * applyEditorTo re-parses changed text, raises any parse error as a warning, and stores the
 * settings back. The preview is rebuilt only from reset and apply, and PreviewSplitter hands the
 * built tokens to the preview field's expanded view.
 */
package com.intellij.docker.remote.compose.run.configuration

import com.intellij.docker.compose.cli.DockerComposeCliCommands
import com.intellij.docker.compose.cli.DockerComposeCliParser
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.compose.cli.splitCliOptions
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remote.DockerComposeCredentialsCase
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.execution.configuration.AbstractRunConfiguration
import com.intellij.execution.configurations.LocatableConfigurationBase
import com.intellij.execution.configurations.RuntimeConfigurationWarning
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.ui.DialogPanel
import com.intellij.remote.RemoteSdkAdditionalData
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.Function
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.ui.NamedColorUtil
import javax.swing.JComponent
import org.jetbrains.annotations.ApiStatus

abstract class DockerComposeSettingsEditor<T : LocatableConfigurationBase<*>>() : SettingsEditor<T>() {

  companion object {
    @ApiStatus.Internal
    fun getDefaultComposeCommand(serviceName: String?): String {
      // For service "web" this yields "up --exit-code-from web --abort-on-container-exit web".
      return "up --exit-code-from $serviceName --abort-on-container-exit $serviceName"
    }

    private fun nullize(dockerComposeSettings: DockerComposeSettings): DockerComposeSettings? {
      // A blank command line counts as default, so null is stored under the key instead of an
      // empty settings object.
      return if (!dockerComposeSettings.hasDefaultValue()) dockerComposeSettings else null
    }

    @ApiStatus.Internal
    fun DockerComposeSettings.hasDefaultValue(): Boolean {
      return commandLine.isBlank()
    }

    /**
     * getSdk supplies the SDK; the result is null when there is no SDK or its additional data is
     * not RemoteSdkAdditionalData.
     */
    fun <T : AbstractRunConfiguration> createEditor(getSdk: (T) -> Sdk?): DockerComposeSettingsEditor<T> = object : DockerComposeSettingsEditor<T>() {
      override fun getRemoteSdkAdditionalData(runConfiguration: T): RemoteSdkAdditionalData<*>? {
        return getSdk(runConfiguration)?.sdkAdditionalData as? RemoteSdkAdditionalData<*>
      }
    }
  }

  protected abstract fun getRemoteSdkAdditionalData(runConfiguration: T): RemoteSdkAdditionalData<*>?

  private var composeFilePaths: List<String>? = null
  private var serviceName: String? = null
  /**
   * Set by the preview update and reported by applyEditorToSettings as a warning.
   */
  private var parseError: String? = null

  private val dockerComposeCliExpandableField: ExpandableTextField = ExpandableTextField({ splitCliOptions(it) }, ParametersListUtil.DEFAULT_LINE_JOINER)
  private val previewSplitter: PreviewSplitter = PreviewSplitter()
  /**
   * The expanded view ignores the field's text and shows previewSplitter.lines, putting each
   * preview token on its own line.
   */
  private val dockerComposeCliPreviewField: ExpandableTextField = ExpandableTextField(previewSplitter, ParametersListUtil.DEFAULT_LINE_JOINER)

  private val settings: DockerComposeSettings = DockerComposeSettings()
  /**
   * Text seen at the last apply; it starts as null, so the first apply always re-parses.
   */
  private var previousCliOptions: String? = null
  private val content: DialogPanel

  init {
    dockerComposeCliPreviewField.isEditable = false
    dockerComposeCliPreviewField.foreground = NamedColorUtil.getInactiveTextColor()
    content = panel {
      collapsibleGroup(DockerBundle.message("DockerComposeSettingsEditor.form.name")) {
        row(DockerBundle.message("DockerComposeSettingsEditor.form.command")) {
          cell(dockerComposeCliExpandableField).align(AlignX.FILL)
        }
        row(DockerBundle.message("DockerComposeSettingsEditor.form.command.preview")) {
          cell(dockerComposeCliPreviewField).align(AlignX.FILL)
        }
      }.expanded = true
    }
  }

  private fun updateDockerComposeCliPreviewField() {
    val cliOptions = dockerComposeCliExpandableField.text
    // Blank input previews the default up command for the service and clears any earlier error.
    if (cliOptions.isBlank()) {
      updateDockerComposeCliPreviewField(composeFilePaths, getDefaultComposeCommand(serviceName))
      parseError = null
    }
    else {
      try {
        val parser = DockerComposeCliParser()
        val parsed = parser.parse(ParametersListUtil.parseToArray(cliOptions))
        updateDockerComposeCliPreviewField(
          composeFilePaths?.plus(parsed.files),
          parsed.subCmd?.let { DockerComposeCliCommands.getSubcommandLineString(it) }
        )
        parseError = null
      }
      catch (e: Exception) {
        // The preview keeps its earlier text, and the message waits for the next apply.
        parseError = e.localizedMessage ?: e.toString()
      }
    }
  }

  private fun updateDockerComposeCliPreviewField(configurationFiles: List<String>?, cmdWithOptions: String?) {
    val commandLine = buildCommandLinePreview(configurationFiles, cmdWithOptions)
    // Lines are set before the text so that the expanded view matches the new preview.
    previewSplitter.lines = commandLine
    val newValue = commandLine.joinToString(" ")
    // Only set the text if it actually changed.
    if (newValue != dockerComposeCliPreviewField.text) {
      dockerComposeCliPreviewField.text = newValue
    }
  }

  /**
   * Order is executable, its fixed parameters, one "-f path" per file, an override placeholder,
   * then the subcommand; files [a.yml] and "up web" give [exe, params…, "-f a.yml", "-f <override
   * configuration file>", "up web"].
   */
  private fun buildCommandLinePreview(configurationFiles: List<String>?, cmdWithOptions: String?): List<String> {
    val cliPreviewBuilder = ArrayList<String>()

    val cmd = DockerComposeCliUtil.createDockerComposeCommandline()

    val mainCommandLine = cmd.exePath
    cliPreviewBuilder.add(mainCommandLine)

    cmd.parametersList.parameters.forEach { p ->
      cliPreviewBuilder.add(p)
    }
    configurationFiles?.forEach { file ->
      cliPreviewBuilder.add("-f $file")
    }
    cliPreviewBuilder.add("-f <override configuration file>")
    cmdWithOptions?.let {
      cliPreviewBuilder.add(it)
    }

    return cliPreviewBuilder
  }

  override fun createEditor(): JComponent {
    return content
  }

  override fun resetEditorFrom(s: T) {
    val userDataSettings = s.getCopyableUserData(DockerComposeSettings.KEY)
                           ?: DockerComposeSettings()
    // Edits go into the editor's own settings instance, and the configuration is written only in
    // applyEditorTo.
    settings.loadState(userDataSettings)
    resetDockerComposeAdditionalData(s)
    dockerComposeCliExpandableField.text = settings.commandLine
    updateDockerComposeCliPreviewField()
  }

  private fun resetDockerComposeAdditionalData(s: T) {
    // Cleared first so an SDK without compose credentials does not keep values from the previously
    // shown configuration.
    composeFilePaths = null
    serviceName = null
    getRemoteSdkAdditionalData(s)?.switchOnConnectionType(object : DockerComposeCredentialsCase() {
      override fun process(credentials: DockerComposeCredentialsHolder) {
        composeFilePaths = credentials.composeFilePaths
        serviceName = credentials.composeServiceName
      }
    })
    // The empty-field hint shows the same default command that the preview uses for blank input.
    dockerComposeCliExpandableField.emptyText.text = getDefaultComposeCommand(serviceName)
  }

  @Throws(ConfigurationException::class)
  override fun applyEditorTo(s: T) {
    applyEditorToSettings()
    s.putCopyableUserData(DockerComposeSettings.KEY, nullize(settings))
  }

  @Throws(ConfigurationException::class)
  private fun applyEditorToSettings() {
    val cliOptions = dockerComposeCliExpandableField.text
    // Unchanged text skips parsing, so the parseError from the last parse still applies.
    if (cliOptions != previousCliOptions) {
      previousCliOptions = cliOptions
      updateDockerComposeCliPreviewField()
    }
    parseError?.let {
      // The throw happens before commandLine is assigned, so invalid text reaches neither the
      // settings nor the user data.
      throw RuntimeConfigurationWarning(it)
    }
    settings.commandLine = cliOptions
  }

  private class PreviewSplitter(var lines: List<String> = emptyList()) : Function<String, List<String>> {
    /**
     * The input text is ignored, because the lines are computed by the preview update.
     */
    override fun `fun`(param: String): List<String> {
      return lines
    }
  }
}
