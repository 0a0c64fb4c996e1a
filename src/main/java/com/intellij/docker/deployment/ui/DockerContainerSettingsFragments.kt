/*
 * Builds the editor fragments for Docker container settings and turns the current field state into
 * a DockerRunCliBuilder. createFragments registers a publish-all-ports tag, a port-bindings
 * fragment, several field fragments and an attach-to-container tag with the builder, and keeps
 * both tag buttons. prepareRunCliBuilder later reads those buttons' visibility and the shared
 * labeled fields to fill in the run command. createFragments must run first: until it does, both
 * button fields are null and the two tag options are skipped. setContextFolder only forwards a
 * folder to the run-options field.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.agent.cli.model.DockerRunCliBuilder
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.ifVisibleOrNull
import com.intellij.docker.ui.utils.nlsSafe
import com.intellij.docker.ui.utils.wrapToLabeledComponent
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.TagButton
import com.intellij.execution.ui.utils.FragmentsBuilder
import com.intellij.openapi.project.Project
import com.intellij.ui.components.fields.ExpandableTextField
import java.io.File

class DockerContainerSettingsFragments(project: Project) {
  /**
   * Each labeled field is created once per instance. The same object is handed to a fragment in
   * createFragments and read again in prepareRunCliBuilder, so both see the same UI state.
   */
  private val myPortBindings = DockerPortBindingsField().wrapToLabeledComponent(DockerBundle.message("DockerContainerSettingsUI.bind.ports.text"))
  private val myVolumeBindings = DockerVolumeBindingsField(project)
    .withSampleHostPath(project.basePath)
    .wrapToLabeledComponent(DockerBundle.message("DockerContainerSettingsUI.bind.mounts.text"))
  private val myEntrypoint = ExpandableTextField().wrapToLabeledComponent(DockerBundle.message("DockerContainerSettingsUI.entrypoint.text"))
  private val myCommand = ExpandableTextField().wrapToLabeledComponent(DockerBundle.message("DockerContainerSettingsUI.command.text"))
  private val myEnvVars = DockerEnvVarsField().wrapToLabeledComponent(DockerBundle.message("DockerContainerSettingsUI.environment.variables.text"))
  private val myCliOptions = DockerRunOptionsField(project).wrapToLabeledComponent(DockerBundle.message("DockerContainerSettingsUI.run.options.text"))

  /**
   * Null until createFragments runs; prepareRunCliBuilder treats null the same as a hidden tag.
   */
  private var myAllPortsTagButton: TagButton? = null
  private var myAttachToContainerTagButton: TagButton? = null

  fun setContextFolder(contextFolder: File?) {
    myCliOptions.component.setContextFolder(contextFolder)
  }

  fun createFragments(builder: FragmentsBuilder<DockerDeploymentConfiguration>): SettingsEditorFragment<DockerDeploymentConfiguration, TagButton> {
    val allPortsFragment = builder.tag("docker.container.publish.all.ports", DockerBundle.message("DockerContainerSettingsFragments.all.ports.fragment")) {
      setter = { model, value -> model.isPublishAllPorts = value }
      getter = { it.isPublishAllPorts }
      actionHint = DockerBundle.message("DockerContainerSettingsFragments.all.ports.actionHint")
      actionDescription = "-P".nlsSafe()
    }
    // The button is kept so that prepareRunCliBuilder can decide from the tag's visibility rather
    // than from the model.
    myAllPortsTagButton = allPortsFragment.component()
    builder.fragment("docker.container.ports", myPortBindings) {
      name = DockerBundle.message("DockerContainerSettingsFragments.bind.ports.fragment")
      reset = { model, ui -> ui.component.setBindings(model.portBindings, false) }
      // When the field is hidden, apply stores an empty list, so bindings removed from view are
      // cleared from the model rather than kept.
      apply = { model, ui ->
        val list = ui.ifVisibleOrNull { component.bindings } ?: mutableListOf()
        model.portBindings = list
      }
      // For example, with isPublishAllPorts false and one binding the field is shown; with
      // isPublishAllPorts true it is hidden even if bindings exist.
      visible = { model -> !model.isPublishAllPorts && model.portBindings.isNotEmpty() }
      actionHint = DockerBundle.message("DockerContainerSettingsFragments.bind.ports.actionHint")
      actionDescription = "-p".nlsSafe()
    }
    builder.fragment("docker.container.entrypoint", myEntrypoint, DockerContainerSettingsFragmentsCreateFragmentsClosure1x4)
    builder.fragment("docker.container.command", myCommand, DockerContainerSettingsFragmentsCreateFragmentsClosure1x5)
    builder.fragment("docker.container.volumes", myVolumeBindings, DockerContainerSettingsFragmentsCreateFragmentsClosure1x6)
    builder.fragment("docker.container.envVars", myEnvVars, DockerContainerSettingsFragmentsCreateFragmentsClosure1x7)
    builder.fragment("docker.container.runCliOptions", myCliOptions, DockerContainerSettingsFragmentsCreateFragmentsClosure1x8)

    val attachToContainerFragment = builder.tag("docker.container.attachToContainer", DockerBundle.message("DockerContainerSettingsFragments.attach.to.container.name"), DockerContainerSettingsFragmentsCreateFragmentsClosure1x9)
    myAttachToContainerTagButton = attachToContainerFragment.component()

    // Only the attach-to-container tag fragment is returned; the other fragments are registered
    // with the builder alone.
    return attachToContainerFragment
  }

  fun prepareRunCliBuilder(imageTag: String, containerName: String): DockerRunCliBuilder {
    val runBuilder = DockerRunCliBuilder(imageTag)
    // A hidden entrypoint becomes an empty string, and setEntryPoint is still called with it.
    val entryPoint = myEntrypoint.ifVisibleOrNull(DockerContainerSettingsFragmentsPrepareRunCliBuilderClosure) ?: ""
    runBuilder.setEntryPoint(entryPoint)

    val command = myCommand.ifVisibleOrNull(DockerContainerSettingsFragmentsPrepareRunCliBuilderClosure2) ?: ""
    runBuilder.setCommand(command)

    // A visible "publish all ports" tag takes precedence over explicit port bindings
    val allPorts = myAllPortsTagButton
    if (allPorts != null && allPorts.isVisible) {
      runBuilder.setPublishAllPorts()
    }
    else {
      // This runs only when the publish-all tag is absent or hidden; hidden bindings then add an
      // empty list.
      val portBindings = myPortBindings.ifVisibleOrNull(DockerContainerSettingsFragmentsPrepareRunCliBuilderClosure3) ?: emptyList()
      runBuilder.addPublishedPorts(portBindings)
    }

    val attachToContainerButton = myAttachToContainerTagButton
    if (attachToContainerButton != null && attachToContainerButton.isVisible) {
      runBuilder.setAttachToContainer()
    }

    // Hidden volume bindings add nothing; otherwise each binding is added in list order.
    myVolumeBindings.ifVisibleOrNull(DockerContainerSettingsFragmentsPrepareRunCliBuilderClosure4)?.forEach {
      nextVolume -> runBuilder.addVolume(nextVolume)
    }

    myEnvVars.ifVisibleOrNull(DockerContainerSettingsFragmentsPrepareRunCliBuilderClosure6)?.forEach(DockerContainerSettingsFragmentsPrepareRunCliBuilderClosure7(runBuilder))
    // The container name is set after all the field-derived options.
    runBuilder.setContainerTag(containerName)

    try {
      // Any exception thrown while reading or applying the custom options is swallowed, and the
      // builder keeps everything set above.
      val userOptions = myCliOptions.ifVisibleOrNull(DockerContainerSettingsFragmentsPrepareRunCliBuilderUserOptionsClosure)
      if (userOptions != null) {
        runBuilder.setCustomRunOptions(userOptions)
      }
    }
    catch (e: Exception) {
      // Invalid user options are ignored.
    }

    return runBuilder
  }
}
