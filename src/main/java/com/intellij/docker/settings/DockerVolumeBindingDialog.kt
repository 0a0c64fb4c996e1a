/*
 * Builds a command-line-style dialog for editing one volume binding, with a host path field and
 * folder browser, a static text field and a read-only flag. The host path is converted between
 * local and Docker machine form on init and on apply, using the cloud configuration. It is checked
 * only with soft warnings. On non-Linux hosts, folder browsing depends on the configuration's path
 * mappings. The mappings limit the chooser's roots, and without any mappings the browse button
 * shows a warning instead.
 */
package com.intellij.docker.settings

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.fragmentedDialog.FragmentedDialog
import com.intellij.docker.ui.utils.asNlsSafe
import com.intellij.docker.utils.DockerUtils
import com.intellij.docker.utils.isWindowsPath
import com.intellij.execution.Platform
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TextComponentAccessor
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExtendableTextField
import java.awt.event.ActionEvent
import java.util.regex.Pattern
import javax.swing.JComponent
import org.jetbrains.annotations.Nls

class DockerVolumeBindingDialog(
  volumeBinding: DockerVolumeBindingImpl, config: DockerCloudConfiguration,
  alreadyUsedVolumes: List<DockerVolumeBinding>,
  @Nls okButtonText: String? = null,
) {

  /**
   * Starts with no root restriction; the init block replaces its roots when path mappings exist.
   */
  private val myFileDescriptor: FileChooserDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor()
  /**
   * Maps every already-used binding through one closure, keeps entries passing a filter built from
   * the edited binding, then drops nulls.
   */
  internal val myMountPoints: Set<String> =
    alreadyUsedVolumes.asSequence()
      .map(DockerVolumeBindingDialogMyMountPointsClosure)
      .filter(DockerVolumeBindingDialogMyMountPointsClosure2(volumeBinding))
      .filterNotNull()
      .toSet()
  /**
   * The dialog fragment and the browse listener share this component, so both read and write the
   * same text.
   */
  private val myHostPathComponent: ComponentWithBrowseButton<ExtendableTextField> = ComponentWithBrowseButton(ExtendableTextField(), null)

  private val myDialog = FragmentedDialog.Commandline(
    project = null,
    command = DockerBundle.message("configurable.DockerVolumeBindingConfigurable.display.name"),
    title = DockerBundle.message("DockerVolumeBindingDialog.commandline.title"),
    settings = volumeBinding,
    okButtonText = okButtonText,
    helpId = "reference.docker.deploy.volume-bindings") {
    textWithBrowseButton(
      component = myHostPathComponent,
      title = DockerBundle.message("DockerVolumeBindingConfigurable.BrowseFolderAction.title")) {
      emptyText = DockerBundle.message("DockerVolumeBindingConfigurable.BrowseFolderAction.title")
      tooltip = DockerBundle.message("DockerVolumeBindingDialog.host.tooltip")
      popupDescription = DockerBundle.message("DockerVolumeBindingDialog.host.tooltip")
      // The visible text is local; it is stored converted, so a blank or null field reaches the
      // converter as is.
      apply = { c, s -> s.hostPath = DockerUtils.convertLocalPathToDockerMachinePath(config, c?.childComponent?.text) }
      // Null from the reverse conversion becomes an empty field rather than failing.
      init = { c, s -> c.childComponent.text = DockerUtils.convertDockerMachinePathToLocalPath(config, s.hostPath) ?: "" }
      // Only a non-blank stored hostPath makes this predicate true.
      visible = { !it.hostPath.isNullOrBlank() }
      // Every branch yields null (accepted) or a warning, never a hard error, so an odd path can
      // still be saved.
      validation = { c, _ ->
        val hostPath = c.childComponent.text
        when {
          hostPath.isNullOrBlank() -> null
          isAbsolutePath(hostPath, Platform.current()) -> null
          // Whole-string match: "my-volume" passes as a bare name, while "data/x" fails here and,
          // not being absolute, reaches the warning.
          Pattern.matches(HOST_PATH_REGEX, hostPath) -> null
          OSAgnosticPathUtil.isUncPath(hostPath) -> null
          else -> ValidationInfo(DockerBundle.message("DockerVolumeBindingsEditor.HostPath.validation.invalid.name", hostPath)).asWarning()
        }
      }
    }

    staticText(
      component = JBTextField(),
      init = DockerVolumeBindingDialogMyDialogClosure1x2(this@DockerVolumeBindingDialog))

    flag(
      item = DockerBundle.message("DockerVolumeBindingConfigurable.read.only.text"),
      name = "ro".asNlsSafe(),
      DockerVolumeBindingDialogMyDialogClosure1x3)
  }

  private class MyBrowseFolderActionListener(private val mainComponent: JComponent,
                                             private val config: DockerCloudConfiguration,
                                             fileDescriptor: FileChooserDescriptor,
                                             textField: ComponentWithBrowseButton<ExtendableTextField>) :
    ComponentWithBrowseButton.BrowseFolderActionListener<ExtendableTextField>(
      DockerBundle.message("DockerVolumeBindingConfigurable.BrowseFolderAction.title"),
      DockerBundle.message("DockerVolumeBindingConfigurable.BrowseFolderAction.description"),
      textField, null, fileDescriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT) {

    override fun actionPerformed(e: ActionEvent?) {
      // Without mappings on macOS or Windows, the chooser is not opened at all.
      if (!SystemInfo.isLinux && config.pathMappings.isEmpty()) {
        Messages.showWarningDialog(
          mainComponent,
          DockerBundle.message("DockerVolumeBindingConfigurable.mapping.warning.message"),
          DockerBundle.message("DockerVolumeBindingConfigurable.mapping.warning.title"))
      }
      else {
        super.actionPerformed(e)
      }
    }
  }

  init {
    val mappings = config.pathMappings
    if (!SystemInfo.isLinux && mappings.isNotEmpty()) {
      // Mappings whose local path is null or not found in the local file system are skipped, so
      // the roots may be fewer than the mappings.
      myFileDescriptor.roots = mappings
        .asSequence()
        .mapNotNull { it.localPath }
        .mapNotNull { LocalFileSystem.getInstance().findFileByPath(it) }
        .toList()
    }

    // Needs myDialog.mainPanel, so this must run after the myDialog initializer, which is declared
    // above this block.
    myHostPathComponent.addActionListener(MyBrowseFolderActionListener(myDialog.mainPanel, config, myFileDescriptor, myHostPathComponent))
  }

  fun showAndGet(): DockerVolumeBindingImpl? = myDialog.showAndGet()

  companion object {
    // Letters, digits, underscore and hyphen only, so dots and slashes are rejected.
    private const val HOST_PATH_REGEX = "[a-zA-Z0-9_-]+$"
    // "/home/x" counts as absolute; "/c:/x" does not because it contains a colon.
    private fun isUnixAbsolutePath(str: String) = str.startsWith("/") && !str.contains(":")
    internal fun isAbsolutePath(path: String, platform: Platform? = null) =
      when (platform) {
        // With no platform given, either a Windows-style or a Unix-style absolute path is
        // accepted.
        null -> isWindowsPath(path) || isUnixAbsolutePath(path)
        Platform.WINDOWS -> isWindowsPath(path)
        Platform.UNIX -> isUnixAbsolutePath(path)
      }
  }
}
