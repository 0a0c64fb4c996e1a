/*
 * Builds the settings editor for deploying a Docker image as a container, from fixed fields for
 * the image tag or id and the container name, shared container-settings fragments, preview
 * fragments and a pull-image tag. The fragments are gathered in one builder, so the order of the
 * builder calls is the order they are registered. When settings are applied, every fragment writes
 * into the configuration first, and only then is the command preview rebuilt. The preview reads
 * the tag and name straight from the text fields, but takes the pull policy from the configuration
 * it is given.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.image.DockerSearchImageTextField
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.docker.ui.utils.withDynamicAnchorRecompute
import com.intellij.docker.ui.utils.wrapToLabeledComponent
import com.intellij.execution.ui.FragmentedSettingsEditor
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.utils.FragmentsBuilder
import com.intellij.execution.ui.utils.FragmentsDslBuilderExtender
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.ui.components.JBTextField

class DockerImageDeploymentEditor(project: Project) :
  FragmentedSettingsEditor<DockerDeploymentConfiguration>(null) {

  private val myImageTagOrId: LabeledComponent<DockerSearchImageTextField> = DockerSearchImageTextField(project).wrapToLabeledComponent(
    DockerBundle.message("DockerDeploymentEditor.image.id.text"))
  private val myContainerName: LabeledComponent<JBTextField> = JBTextField().wrapToLabeledComponent(
    DockerBundle.message("DockerDeploymentEditor.container.name.text")
  )
  private val myContainerSettings = DockerContainerSettingsFragments(project)

  /**
   * The preview fragments call back into computePreview, so the preview always uses this editor's
   * current field values.
   */
  private val myPreview = DockerPreviewFragments(this::computePreview)

  init {
    withDynamicAnchorRecompute()
  }

  override fun applyEditorTo(settings: DockerDeploymentConfiguration) {
    super.applyEditorTo(settings)
    // This runs after super has applied all fragments, so configuration.pullImage already holds
    // the user's choice when the preview is computed.
    myPreview.updatePreview(settings)
  }

  override fun createFragments(): MutableCollection<SettingsEditorFragment<DockerDeploymentConfiguration, *>> {
    val id = "docker.image"
    // only extenders whose id falls under this editor's fragment id
    val builder = FragmentsBuilder<DockerDeploymentConfiguration>(
      null, id, FragmentsDslBuilderExtender.getExtenders<DockerDeploymentConfiguration>().filter { it.id.startsWith(id) }
    )

    builder.fragment("docker.image.tagOrId", myImageTagOrId) {
      isRemovable = false
      reset = { bean, ui -> ui.component.text = bean.allImageTagsJoined }
      // Every apply also replaces buildArgs with an empty list, so build arguments stored on the
      // bean do not survive an edit through this field.
      apply = { bean, ui ->
        bean.allImageTagsJoined = ui.component.text
        bean.buildArgs = mutableListOf()
      }
    }

    builder.fragment("docker.container.name", myContainerName) {
      isRemovable = false
      reset = { bean, ui -> ui.component.text = bean.containerName }
      apply = { bean, ui -> bean.containerName = ui.component.text }
    }

    // Container settings are added after the two fixed fields, and they keep the builder used by
    // prepareRunCliBuilder in computePreview.
    myContainerSettings.createFragments(builder)

    myPreview.createFragments(builder)

    builder.variantableTag(
      "docker.container.pull.image",
      DockerBundle.message("DockerImageDeploymentEditor.pull.image"),
      DockerImageDeploymentEditorCreateFragmentsClosure1x3)

    return builder.build()
  }

  internal fun computePreview(configuration: DockerDeploymentConfiguration): List<String> {
    // A hidden field or empty text both give the placeholder, so an empty tag field previews as
    // <image_tag>.
    val imageTag = myImageTagOrId.ifVisibleOrNull { component.text }?.takeIf { it.isNotEmpty() } ?: "<image_tag>"
    // A hidden name field gives an empty string here, while an empty tag is replaced by a
    // placeholder.
    val containerName = myContainerName.ifVisibleOrNull { component.text } ?: ""
    val runBuilder = myContainerSettings.prepareRunCliBuilder(imageTag, containerName)
    runBuilder.setPullImage(configuration.pullImage)
    return runBuilder.buildPreviewLines(false)
  }
}
