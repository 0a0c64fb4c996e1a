/*
 * Edits a Dockerfile deployment configuration through three fragment sets: image build settings, a
 * nested run-container group and a command preview. The build fragments report context-folder
 * changes to the container fragments. Applying the editor writes every fragment into the settings
 * and then refreshes the preview, which joins the build command lines with the run command lines.
 * Whether the group's panel is visible decides isBuildOnly. createFragments must run before a
 * reset or a preview, because it assigns the lateinit group.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.docker.ui.utils.withDynamicAnchorRecompute
import com.intellij.docker.ui.utils.wrapToLabeledComponent
import com.intellij.execution.ui.FragmentedSettingsEditor
import com.intellij.execution.ui.NestedGroupFragment
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.utils.fragments
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.JBTextField
import java.util.LinkedList
import kotlin.properties.Delegates

class DockerFileDeploymentEditor(project: Project) : FragmentedSettingsEditor<DockerDeploymentConfiguration>(null) {
  private val myBuildSettings: DockerBuildSettingsFragments = DockerBuildSettingsFragments(project)
  private val myContainerSettings: DockerContainerSettingsFragments = DockerContainerSettingsFragments(project)
  private val myPreview: DockerPreviewFragments = DockerPreviewFragments(::computePreview)
  private lateinit var myRunFragmentsGroup: RunContainerGroup

  init {
    withDynamicAnchorRecompute()
    // Each context-folder change in the build fragments is passed on to the container fragments,
    // so both use the same folder.
    myBuildSettings.attachContextFolderListener { myContainerSettings.setContextFolder(it) }
  }

  override fun createFragments(): Collection<SettingsEditorFragment<DockerDeploymentConfiguration, *>> =
    fragments<DockerDeploymentConfiguration>(title = DockerBundle.message("DockerFileDeploymentEditor.group.build.title"),
                                             id = "docker.dockerfile") {
      myBuildSettings.createFragments(this)
      // myRunFragmentsGroup is assigned only here, so resetEditorFrom and computePreview throw if
      // they run before createFragments.
      myRunFragmentsGroup = RunContainerGroup(myContainerSettings)
      customFragment(myRunFragmentsGroup).withDynamicAnchorRecompute()
      myPreview.createFragments(this)
    }

  override fun resetEditorFrom(settings: DockerDeploymentConfiguration) {
    super.resetEditorFrom(settings)
    // After the base reset, each child that passes the filter gets the group's selection, which is
    // the visibility of the group's panel.
    myRunFragmentsGroup.children.asSequence()
      .filter(DockerFileDeploymentEditorResetEditorFromClosure)
      .forEach { it.isSelected = myRunFragmentsGroup.isSelected }
  }

  override fun applyEditorTo(settings: DockerDeploymentConfiguration) {
    super.applyEditorTo(settings)
    myPreview.updatePreview(settings)
  }

  /**
   * Returns the build lines alone for build-only settings; otherwise it appends run lines built
   * from the image tag and the container name.
   */
  private fun computePreview(settings: DockerDeploymentConfiguration): List<String> {
    val previewLines = LinkedList<String>()
    previewLines.addAll(myBuildSettings.prepareBuildCliBuilder().build())
    if (settings.isBuildOnly) {
      return previewLines
    }
    // If getConfiguredImageTags returns null, the run command shows the literal placeholder
    // "<image_tag>".
    val imageTag = myBuildSettings.getConfiguredImageTags() ?: "<image_tag>"
    val runBuilder = myContainerSettings.prepareRunCliBuilder(imageTag, myRunFragmentsGroup.containerName)
    // Passes true only when build lines come before the run lines.
    val runLines = runBuilder.buildPreviewLines(previewLines.isNotEmpty())
    previewLines.addAll(runLines)
    return previewLines
  }

  class RunContainerGroup(private val containerSettings: DockerContainerSettingsFragments) :
    NestedGroupFragment<DockerDeploymentConfiguration>(
      "docker.container.run.group",
      DockerBundle.message("DockerDeploymentEditor.run.built.image.text"),
      DockerBundle.message("DockerFileDeploymentEditor.group.run.title"),
      { settings -> !settings.isBuildOnly }) {

    // Initially visible children get selected once, the first time the container name is shown
    internal var myNeedRefreshChildrenVisibility = true

    // Set on every reset; the notNull delegate throws if this is read before the first reset.
    internal var myInitiallyVisibleChildren: Set<SettingsEditorFragment<DockerDeploymentConfiguration, *>> by Delegates.notNull()
      private set

    private val myContainerName: LabeledComponent<JBTextField> =
      JBTextField().wrapToLabeledComponent(DockerBundle.message("DockerDeploymentEditor.container.name.text"))

    internal val containerName: String
      get() = myContainerName.ifVisibleOrNull { component.text } ?: ""

    override fun createChildren(): List<SettingsEditorFragment<DockerDeploymentConfiguration, *>> =
      fragments<DockerDeploymentConfiguration>(id = "docker.dockerfile.$id") {
        fragment("docker.container.name", myContainerName) {
          name = DockerBundle.message("DockerDeploymentEditor.run.built.image.text")
          visible = DockerFileDeploymentEditorRunContainerGroupCreateChildrenClosure1x1x1
          reset = DockerFileDeploymentEditorRunContainerGroupCreateChildrenClosure1x1x2
          apply = DockerFileDeploymentEditorRunContainerGroupCreateChildrenClosure1x1x3(this@RunContainerGroup)
          onToggle = DockerFileDeploymentEditorRunContainerGroupCreateChildrenClosure1x1x4(this@RunContainerGroup)
          actionHint = DockerBundle.message("DockerDeploymentEditor.run.built.image.text")
        }
        containerSettings.createFragments(this)
      }

    override fun resetEditorFrom(s: DockerDeploymentConfiguration) {
      // Computed before super.resetEditorFrom, so the set reflects the configuration being loaded.
      myInitiallyVisibleChildren = children.filter { it.isInitiallyVisible(s) }.toSet()
      super.resetEditorFrom(s)
    }

    override fun getChildrenGroupName(): String = DockerBundle.message("DockerFileDeploymentEditor.group.run.option.name")

    override fun applyEditorTo(s: DockerDeploymentConfiguration) {
      // A hidden group panel means build-only, so hiding the group switches the configuration to
      // build-only.
      s.isBuildOnly = !component().isVisible
      // Runs once, on the first apply while the name field is visible: each unselected child that
      // would start visible gets selected, and clearing the flag keeps later deselections by the
      // user.
      if (myContainerName.isVisible && myNeedRefreshChildrenVisibility) {
        myNeedRefreshChildrenVisibility = false
        children.forEach {
          if (!it.isSelected && it.isInitiallyVisible(s)) {
            it.isSelected = true
          }
        }
      }
      // In build-only mode the children write nothing, so their stored values stay unchanged.
      if (!s.isBuildOnly) {
        super.applyEditorTo(s)
      }
    }

    override fun isInitiallyVisible(s: DockerDeploymentConfiguration): Boolean {
      return !s.isBuildOnly
    }

    override fun isSelected(): Boolean {
      // Selection is tied to the panel's visibility, not to a separate flag.
      return component().isVisible
    }

    override fun getActionHint(): String {
      return DockerBundle.message("DockerFileDeploymentEditor.group.run.actionHint")
    }
  }
}
