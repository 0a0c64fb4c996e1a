/*
 * Builds the Docker build section of a deployment run-configuration editor from labeled fields
 * (Dockerfile, context folder, image tag, build args, build options) and a BuildKit tag.
 * createFragments registers each field with the FragmentsBuilder, supplying reset, apply,
 * validation and visibility rules, and keeps the BuildKit tag button it gets back.
 * prepareBuildCliBuilder reads only the fields that are currently visible into a preview command
 * builder, so hidden fragments contribute nothing. It reads BuildKit as off until createFragments
 * has run.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.cli.model.DockerBuildCliBuilder
import com.intellij.docker.agent.cli.model.NormalizedCommandLine
import com.intellij.docker.deploymentSource.checkDockerFile
import com.intellij.docker.deploymentSource.toValidationInfo
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.splitTags
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.docker.ui.utils.wrapToLabeledComponent
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.TagButton
import com.intellij.execution.ui.utils.FragmentsBuilder
import com.intellij.openapi.project.Project
import java.io.File
import java.util.function.Consumer
import javax.swing.JTextField

class DockerBuildSettingsFragments(private val project: Project) {
  private val myBuildArgs = DockerBuildArgsField().wrapToLabeledComponent(DockerBundle.message("DockerBuildSettingsUI.build.args.text"))
  private val myFileAndFolder = DockerFileAndContextFolderUI(project)
  private val mySourcePathCombo = myFileAndFolder.sourcePathCombo.wrapToLabeledComponent(DockerBundle.message("DockerBuildSettingsUI.dockerfile.text"))
  private val myContextFolderField = myFileAndFolder.contextFolderField.wrapToLabeledComponent(DockerBundle.message("DockerBuildSettingsUI.context.folder.text"))
  private val myBuiltImageTag = JTextField().wrapToLabeledComponent(DockerBundle.message("DockerBuildSettingsUI.image.tag.text"))
  private val myBuildCliOptions = DockerBuildOptionsField(project).wrapToLabeledComponent(DockerBundle.message("DockerBuildSettingsUI.build.options.text"))
  /**
   * Assigned only inside createFragments; prepareBuildCliBuilder checks isInitialized first, so a
   * preview built earlier reports BuildKit as disabled instead of throwing.
   */
  internal lateinit var myEnableBuildKitTagButton: TagButton

  /**
   * Assigns rather than adds, so each call replaces the listener attached before it.
   */
  internal fun attachContextFolderListener(listener: Consumer<File>) {
    myFileAndFolder.contextFolderListener = { listener.accept(it) }
  }

  fun createFragments(builder: FragmentsBuilder<DockerDeploymentConfiguration>): SettingsEditorFragment<DockerDeploymentConfiguration, TagButton> {
    builder.fragment("docker.build.path", mySourcePathCombo) {
      // The Dockerfile fragment is always present; the user cannot remove it from the editor.
      isRemovable = false
      reset = { model, ui -> ui.component.resetUiFrom(model) }
      apply = { model, ui -> ui.component.applyUiTo(model) }
      // Any exception thrown by checkDockerFile becomes validation info shown on the combo; a
      // normal return gives a null exception, and toValidationInfo's result is passed on through
      // the safe call.
      validation = { model, ui ->
        runCatching { checkDockerFile(project, model) }
          .exceptionOrNull()
          .toValidationInfo()
          ?.forComponent(ui.component)
      }
    }
    builder.fragment("docker.build.context", myContextFolderField) {
      name = DockerBundle.message("DockerBuildSettingsFragments.context.folder.fragment")
      reset = { model, ui -> ui.component.resetUiFrom(model) }
      apply = { model, ui ->
        if (ui.isVisible) ui.component.applyUiTo(model)
        else model.contextFolderPath = null
      }
      // Shown only when the configuration's context folder is not the default that hasDefaultValue
      // checks for.
      visible = { !DockerFileAndContextFolderUI.ContextFolderField.hasDefaultValue(project, it) }
      actionHint = DockerBundle.message("DockerBuildSettingsFragments.context.folder.actionHint")
    }
    builder.fragment("docker.build.imageTag", myBuiltImageTag, DockerBuildSettingsFragmentsCreateFragmentsClosure1x3)
    builder.fragment("docker.build.args", myBuildArgs, DockerBuildSettingsFragmentsCreateFragmentsClosure1x4)
    builder.fragment("docker.build.cliOptions", myBuildCliOptions) {
      name = DockerBundle.message("DockerBuildSettingsFragments.build.options.fragment")
      reset = DockerBuildSettingsFragmentsCreateFragmentsClosure1x5x1
      apply = DockerBuildSettingsFragmentsCreateFragmentsClosure1x5x2(this@DockerBuildSettingsFragments)
      visible = DockerBuildSettingsFragmentsCreateFragmentsClosure1x5x3
      actionHint = DockerBundle.message("DockerBuildSettingsFragments.build.options.actionHint")
      editorGetter = DockerBuildSettingsFragmentsCreateFragmentsClosure1x5x4
    }

    return builder.tag("docker.build.useBuildKit",
                       DockerBundle.message("DockerBuildSettingsUI.enable.buildkit"),
                       DockerBuildSettingsFragmentsCreateFragmentsClosure1x6
    ).also {
      // The tag fragment's button is kept so prepareBuildCliBuilder can read whether BuildKit is
      // visible, meaning enabled.
      myEnableBuildKitTagButton = it.component()
    }
  }

  internal fun getConfiguredImageTags(): String? {
    // Returns null both when the tag field is hidden and when its text is blank, for example "  ",
    // so callers see one case for no tags.
    return ifVisibleOrNull(myBuiltImageTag) { component.text }?.takeIf { it.isNotBlank() }
  }

  fun prepareBuildCliBuilder(): DockerBuildCliBuilder.ForPreview {
    val builder = DockerBuildCliBuilder.ForPreview()
    builder.setDockerFile(ifVisibleOrNull(mySourcePathCombo, DockerBuildSettingsFragmentsPrepareBuildCliBuilderClosure))
    builder.setEnableBuildKit(this::myEnableBuildKitTagButton.isInitialized && myEnableBuildKitTagButton.isVisible)

    ifVisibleOrNull(myBuildArgs, DockerBuildSettingsFragmentsPrepareBuildCliBuilderClosure2)
      ?.forEach(DockerBuildSettingsFragmentsPrepareBuildCliBuilderClosure3(builder))

    // The literal "<image_tag>" stands in only for the preview when no tag is configured, so the
    // shown command still has a tag.
    val imageTags = getConfiguredImageTags() ?: "<image_tag>" // Show placeholder for empty image name

    // splitTags may return several tags from one field value; each is added to the builder
    // separately.
    splitTags(imageTags).forEach { builder.addImageTag(it) }

    // Reading the build options may throw while they are parsed; the catch below lets the rest of
    // the preview still be built.
    try {
      val userOptions: NormalizedCommandLine? = ifVisibleOrNull(myBuildCliOptions, DockerBuildSettingsFragmentsPrepareBuildCliBuilderUserOptionsClosure)
      if (userOptions != null) builder.setCustomBuildOptions(userOptions)
    }
    catch (ignored: Exception) {
      // Options that fail to parse are left out of the preview
    }

    return builder
  }
}
