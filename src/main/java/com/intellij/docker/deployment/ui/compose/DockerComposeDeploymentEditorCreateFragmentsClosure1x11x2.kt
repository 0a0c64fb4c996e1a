/*
 * Adds the children of the compose up group to the builder in order. First come component
 * fragments for the services, timeout, exit code source and scaling, then on/off tags, then
 * variantable tags whose variants pick one choice among several. Each child's behaviour is handed
 * to a separate closure; the closures built with the editor can reach its fields, such as the
 * services field and the exit code combo box.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.execution.ui.utils.FragmentsBuilder

/**
 * The children of the up group: the services to start, timeout, exit code source and scaling,
 * then the up options as tags.
 */
internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2(private val editor: DockerComposeDeploymentEditor) : (FragmentsBuilder<DockerDeploymentConfiguration>) -> Unit {
  override fun invoke(builder: FragmentsBuilder<DockerDeploymentConfiguration>) {
    // The services, timeout and exit code fragments wrap components the editor already owns, so
    // these fragments share those fields with the rest of the editor.
    builder.fragment("services", editor.myServicesField, DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x1(editor))
    builder.fragment("timeout", editor.myTimeoutField, DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x2)
    builder.fragment("exit.code.from", editor.myExitCodeFromComboBox, DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x3(editor))
    // The scale panel gets a closure built on the editor as its services supplier, so each press
    // of Add picks from the set that closure returns at that moment.
    builder.fragment("scale", DockerComposeServiceScalePairPanel(DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x4(editor)),
                     DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x5)
    // always.recreate and renew.anon.volumes get closures built with the editor, while
    // remove.orphans gets a stateless object.
    builder.tag("always.recreate", message("DockerComposeDeploymentEditor.up.always.recreate.name"), DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x6(editor))
    builder.tag("renew.anon.volumes", message("DockerComposeDeploymentEditor.up.renew.anon.volumes.name"), DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x7(editor))
    builder.tag("remove.orphans", message("DockerComposeDeploymentEditor.up.remove.orphans.name"), DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x8)
    // Not starting the services and not starting their dependencies exclude each other.
    builder.variantableTag<String>("start", message("DockerComposeDeploymentEditor.up.group.start")) {
      // This tag's visibility comes from a stateless closure object, not from the editor.
      visible = DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x9x1
      actionHint = message("DockerComposeDeploymentEditor.up.group.start.hint")
      // The default variant gets only a selection check, with no setter or validator.
      variant("default", message("DockerComposeDeploymentEditor.up.group.start.default"),
              message("DockerComposeDeploymentEditor.up.group.start.default.hint"),
              isSelected = DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x9x2)
      // Of the three start variants, only this one gets a validator, and that validator is the
      // only closure in this tag built with the editor.
      variant("isUpNoStart", message("DockerComposeDeploymentEditor.up.no.start.name"),
              message("DockerComposeDeploymentEditor.up.no.start.actionHint"),
              message("DockerComposeDeploymentEditor.up.no.start.desc"),
              isSelected = DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x9x3,
              setter = DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x9x4,
              validator = DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x9x5(editor))
      // This variant has a setter but no validator, unlike the no-start variant.
      variant("isUpNoDeps", message("DockerComposeDeploymentEditor.up.no.deps.name"),
              message("DockerComposeDeploymentEditor.up.no.deps.actionHint"),
              message("DockerComposeDeploymentEditor.up.no.deps.desc"),
              isSelected = DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x9x6,
              setter = DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x9x7)
    }
    // These four variantable tags take their whole setup from one closure each, built with the
    // editor; the start tag above sets up its variants here instead.
    builder.variantableTag("attach.to", message("DockerComposeDeploymentEditor.up.group.attach.to"), DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x10(editor))
    builder.variantableTag("recreate", message("DockerComposeDeploymentEditor.up.group.recreate"), DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x11(editor))
    builder.variantableTag("build", message("DockerComposeDeploymentEditor.up.group.build"), DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x12(editor))
    builder.variantableTag("stop.containers", message("DockerComposeDeploymentEditor.up.group.stop.containers"), DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x13(editor))
  }
}
