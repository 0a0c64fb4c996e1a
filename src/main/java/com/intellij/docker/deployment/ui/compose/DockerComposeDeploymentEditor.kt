/*
 * Builds the run-configuration editor for a Docker Compose deployment out of fragments, and keeps
 * a cached set of service names in step with the chosen compose files. The init block creates the
 * labeled fields and wires two listeners: a change in the compose file field resets the cache and
 * reparses, and the services field's button opens a popup of the parsed service names.
 * createFragments places those fields into a FragmentsBuilder, along with extension-provided
 * fragments, tags and an up-options group. computeServices is the one place that parses the files,
 * and it also refills the exit-code combo box model, so that box lists the services from the last
 * parse.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerSettings
import com.intellij.docker.agent.util.nullize
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.compose.configuration.beans.parse.DockerComposeFileConfigurationProvider
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.docker.getSourceFile
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.components.CommaSeparatedField
import com.intellij.docker.ui.utils.LabeledComponentWithSuffix
import com.intellij.docker.ui.utils.labelToWest
import com.intellij.docker.ui.utils.withDynamicAnchorRecompute
import com.intellij.docker.ui.utils.wrapToLabeledComponent
import com.intellij.docker.ui.utils.wrapToLabeledComponentWithSuffix
import com.intellij.execution.configuration.EnvironmentVariablesComponent
import com.intellij.execution.ui.FragmentedSettingsEditor
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.utils.FragmentsBuilder
import com.intellij.execution.ui.utils.FragmentsDslBuilderExtender
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.textFieldWithBrowseButton
import com.intellij.util.ui.JBUI
import java.awt.Font
import java.awt.Point
import java.io.File
import java.io.IOException
import javax.swing.JLabel
import org.jetbrains.annotations.Nls

class DockerComposeDeploymentEditor(internal val project: Project,
                                    private val server: RemoteServer<DockerCloudConfiguration>?) : FragmentedSettingsEditor<DockerDeploymentConfiguration>(null) {
  /**
   * Fetched once per editor from getInstance and exposed internally for use outside this class.
   */
  internal val myDeploymentSourceType: DockerComposeDeploymentSourceType = DockerComposeDeploymentSourceType.getInstance()

  /**
   * Cache key for myLastServices: the compose file list that was last parsed. Null means nothing
   * has been parsed yet or the cache was reset, which forces computeServices to parse again.
   */
  private var myLastComposeFiles: List<String>? = null
  /**
   * Service names parsed from myLastComposeFiles. Null until the first parse or after a reset.
   */
  internal var myLastServices: Set<String>? = null
  private val myComposeFileField: LabeledComponent<ComposeFilesTextFieldEx>
  private val myProfilesField: LabeledComponent<CommaSeparatedField<String>>
  internal val myEnvFileField: LabeledComponent<TextFieldWithBrowseButton>
  internal val myServicesField: LabeledComponent<DockerComposeServicesField>
  /**
   * Shared between computeServices, which clears and refills it, and the exit-code combo box built
   * on it in init.
   */
  internal val myExitCodeComboBoxModel: CollectionComboBoxModel<String>
  internal val myExitCodeFromComboBox: LabeledComponentWithSuffix<ComboBox<String>>
  internal val myTimeoutField: LabeledComponentWithSuffix<JBTextField>

  init {
    // The compose file field is kept as a property because its configurationFiles are what
    // computeServices compares against and parses.
    myComposeFileField = ComposeFilesTextFieldEx(project).wrapToLabeledComponent(DockerBundle.message("DockerComposeDeploymentEditor.compose.files.text"))
    myProfilesField = CommaSeparatedField<String>(DockerBundle.message("DockerComposeDeploymentEditor.profiles.emptyText"), DockerComposeDeploymentEditorMyProfilesFieldClosure).wrapToLabeledComponent(DockerBundle.message(
      "DockerComposeDeploymentEditor.profiles.label")).labelToWest()
    myEnvFileField = textFieldWithBrowseButton(null, DockerBundle.message("DockerComposeDeploymentEditor.env.file.browse.title"), FileChooserDescriptorFactory.createSingleFileDescriptor())
      .wrapToLabeledComponent(DockerBundle.message("DockerComposeDeploymentEditor.env.file.label"));
    myServicesField = DockerComposeServicesField()
      .wrapToLabeledComponent(DockerBundle.message("DockerComposeDeploymentEditor.services.text"))

    myExitCodeComboBoxModel = CollectionComboBoxModel<String>()
    val comboBox = ComboBox<String>(myExitCodeComboBoxModel).apply { setMinimumAndPreferredWidth(250) }
    myExitCodeFromComboBox = comboBox.wrapToLabeledComponentWithSuffix(DockerBundle.message(
      "DockerComposeDeploymentEditor.up.exit.code.label"), DockerBundle.message(
      "DockerComposeDeploymentEditor.up.exit.code.suffix"))
    // Ten columns wide; the hint text is shown as a tooltip rather than as a label.
    myTimeoutField = JBTextField(10).apply {
        toolTipText = DockerBundle.message("DockerComposeDeploymentEditor.up.timeout.hint")
      }.wrapToLabeledComponentWithSuffix(DockerBundle.message(
      "DockerComposeDeploymentEditor.up.timeout.label"), DockerBundle.message(
      "DockerComposeDeploymentEditor.up.timeout.suffix"))

    // Any edit to the compose file list triggers a reparse, so the services popup and the
    // exit-code choices follow the new files.
    myComposeFileField.component.addChangeListener {
      handleSourceFilesChanged()
    }
    // Both closures get the services field component, so choices made in the popup act on that
    // same field.
    myServicesField.component.addActionListener {
      showServicesPopup(myServicesField.component,
                        DockerComposeDeploymentEditorClosure2x1x1(myServicesField.component),
                        DockerComposeDeploymentEditorClosure2x1x2(myServicesField.component))
    }

    // Called last in init, after every labeled field exists.
    withDynamicAnchorRecompute()
  }

  override fun createFragments(): MutableCollection<SettingsEditorFragment<DockerDeploymentConfiguration, *>> {
    val title = DockerBundle.message("DockerComposeDeploymentEditor.run")
    // The same prefix names this editor's fragments and selects which extenders take part.
    val idPrefix = "docker.compose"
    // only extenders registered under this editor's id prefix contribute fragments
    val builder = FragmentsBuilder<DockerDeploymentConfiguration>(null,
                                                                  idPrefix,
                                                                  FragmentsDslBuilderExtender.EP_NAME.extensionList
                                                                    .map { it as FragmentsDslBuilderExtender<DockerDeploymentConfiguration> }
                                                                    .filter { it.id.startsWith(idPrefix) })

    if (title != null) {
      builder.fragment("title", JLabel(title).apply { font = JBUI.Fonts.label().deriveFont(Font.BOLD) },
                       DockerComposeDeploymentEditorCreateFragmentsInlinedFragmentsDefaultClosure)
    }

    // The compose file fragment cannot be removed by the user. Its reset, apply and validation
    // closures each get this editor, so they can reach its fields and helper methods.
    builder.fragment("compose.file", myComposeFileField) {
      isRemovable = false
      reset = DockerComposeDeploymentEditorCreateFragmentsClosure1x1x1(this@DockerComposeDeploymentEditor)
      apply = DockerComposeDeploymentEditorCreateFragmentsClosure1x1x2(this@DockerComposeDeploymentEditor)
      validation = DockerComposeDeploymentEditorCreateFragmentsClosure1x1x3(this@DockerComposeDeploymentEditor)
    }

    // The project-name field is created inline, so the editor keeps no reference to it.
    builder.fragment("up.project.name", JBTextField().wrapToLabeledComponent(DockerBundle.message("DockerComposeDeploymentEditor.project.name")), DockerComposeDeploymentEditorCreateFragmentsClosure1x2)

    builder.fragment("profiles", myProfilesField, DockerComposeDeploymentEditorCreateFragmentsClosure1x3)

    builder.fragment("env", EnvironmentVariablesComponent().labelToWest(), DockerComposeDeploymentEditorCreateFragmentsClosure1x4);
    // The env file fragment uses shared closures for apply, reset and visibility. Only its
    // validation closure needs the editor instance.
    builder.fragment("env.file", myEnvFileField) {
      name = DockerBundle.message("DockerComposeDeploymentEditor.env.file.name")
      apply = DockerComposeDeploymentEditorCreateFragmentsClosure1x5x1
      reset = DockerComposeDeploymentEditorCreateFragmentsClosure1x5x2
      visible = DockerComposeDeploymentEditorCreateFragmentsClosure1x5x3
      actionHint = DockerBundle.message("DockerComposeDeploymentEditor.env.file.actionHint")
      validation = DockerComposeDeploymentEditorCreateFragmentsClosure1x5x4(this@DockerComposeDeploymentEditor)
    };

    builder.tag("enable.buildkit", DockerBundle.message("DockerBuildSettingsUI.enable.buildkit"), DockerComposeDeploymentEditorCreateFragmentsClosure1x6)
    builder.tag("enable.compatibility.mode", DockerBundle.message("DockerComposeDeploymentEditor.enable.compatibility.mode"), DockerComposeDeploymentEditorCreateFragmentsClosure1x7)
    builder.tag("remove.orphans", DockerBundle.message("DockerComposeDeploymentEditor.down.remove.orphans"), DockerComposeDeploymentEditorCreateFragmentsClosure1x8)
    builder.tag("remove.volumes", DockerBundle.message("DockerComposeDeploymentEditor.down.remove.volumes"), DockerComposeDeploymentEditorCreateFragmentsClosure1x9)
    // Unlike the plain tags above, image removal is a variantable tag, offering a choice among
    // variants instead of a single on/off switch.
    builder.variantableTag("down.remove.images", DockerBundle.message("DockerComposeDeploymentEditor.down.remove.images.group"), DockerComposeDeploymentEditorCreateFragmentsClosure1x10)


    val upGroup = builder.group("up.options", DockerBundle.message("DockerComposeDeploymentEditor.group.up.name")) {

      // The group label depends on whether DockerSettings selects Compose v2.
      val message = if (DockerComposeCliUtil.isUseComposeV2(DockerSettings.getInstance())) DockerBundle.message("DockerComposeDeploymentEditor.group.up.v2") else DockerBundle.message("DockerComposeDeploymentEditor.group.up")
      group = message


      childrenGroupName = DockerBundle.message("DockerComposeDeploymentEditor.group.up.childrenGroupName")

      visible = DockerComposeDeploymentEditorCreateFragmentsClosure1x11x1
      actionHint = DockerBundle.message("DockerComposeDeploymentEditor.group.up.actionHint")
      // The children closure gets the editor so the up-options children can use its fields, such
      // as the exit-code combo box and the timeout field.
      children = DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2(this@DockerComposeDeploymentEditor)
    }

    // The group is a separately built component, so it gets its own anchor recompute.
    upGroup.withDynamicAnchorRecompute()
    return builder.build()
  }

  @Nls
  internal fun incompatibleElementsErrorFor(element: String?, elements: List<String>?): ValidationInfo? {
    val nulizedElements = elements?.nullize()
    return if (nulizedElements != null) ValidationInfo(DockerBundle.message("DockerComposeDeploymentEditor.incompatible.error.mask", element, nulizedElements.myJoinToString())) else null
  }

  private fun showServicesPopup(field: TextFieldWithBrowseButton, onChosen: (String) -> Unit,
                            isChecked: (String) -> Boolean) {
    // computeServices reparses only if the compose files have changed since the last call.
    val services = computeServices()
    // With no services (no files, a parse failure or a file without services), no popup is shown
    // at all.
    if (services.isEmpty()) {
      return
    }
    val popup = DockerServicesPopup(project,
                                    services,
                                    onChosen,
                                    isChecked)
    // The popup opens just below the field, at its right edge minus the space taken by the
    // non-null extensions. For example, width 300 with extensions of 16 and 20 gives x = 264, so
    // the popup sits beside the icons rather than under them.
    val x = if (field is DockerComposeServicesField) {
      field.size.width - field.expandableTextField.extensions.filterNotNull().sumOf { it.getPreferredSpace() }
    } else  field.size.width
    popup.show(RelativePoint(field, Point(x, field.size.height)))
  }

  /**
   * The primary path comes first, then the secondary files. Nulls and blanks are dropped, and so
   * is any path getSourceFile cannot resolve. For example, "docker-compose.yml" plus ["",
   * "override.yml"] gives at most two files.
   */
  internal fun computeComposeFiles(settings: DockerDeploymentConfiguration): List<File> = mutableListOf(settings.sourceFilePath).plus(settings.secondarySourceFiles).filterNotNull().filter { it.isNotBlank() }.mapNotNull { getSourceFile(project, it) }

  internal fun computeServices(): Set<String> {
    // Parses only on the first call or when the field's file list differs from the cached one. For
    // example, going from ["a.yml"] to ["a.yml", "b.yml"] reparses, while an unchanged list
    // returns the cached set.
    if (myLastComposeFiles == null || myLastComposeFiles != myComposeFileField.component.configurationFiles) {
      val files = myComposeFileField.component.configurationFiles
      // The key is stored before parsing, so a file that fails to parse is not retried until the
      // file list changes.
      myLastComposeFiles = files

      myLastServices = if (files.isNotEmpty()) {
        try {
          DockerComposeFileConfigurationProvider.getInstance().getServices(files, server?.configuration)
        }
        catch (e: IOException) {
          Logger.getInstance(DockerComposeDeploymentEditor::class.java).warn(e)
          emptySet()
        }
      }
      else {
        emptySet()
      }

      // The combo box model is refilled only on a reparse, so exit-code choices match the current
      // files. The non-null assertion holds because myLastServices was assigned just above.
      myExitCodeComboBoxModel.removeAll()
      myExitCodeComboBoxModel.add(myLastServices!!.toList())
    }

    // Falls back to an empty set if myLastServices has been set to null while the cached file list
    // still matches.
    return myLastServices ?: setOf<String>()
  }

  private fun handleSourceFilesChanged() {
    // Drops the cache only when a non-empty cached list, as judged by nullize, no longer matches
    // the field.
    if (myLastComposeFiles?.nullize() != null && myLastComposeFiles != myComposeFileField.component.configurationFiles) {
      myLastComposeFiles = null
      myLastServices = null
    }

    // Reparses right away, so the exit-code choices update even when no popup is opened.
    computeServices()
  }
}
