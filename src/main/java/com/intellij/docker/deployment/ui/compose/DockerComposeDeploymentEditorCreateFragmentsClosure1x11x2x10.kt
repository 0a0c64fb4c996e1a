package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.VariantableTag

internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x10(private val editor: DockerComposeDeploymentEditor)
  : (VariantableTag<DockerDeploymentConfiguration, String>) -> Unit {
  override fun invoke(variantableTag: VariantableTag<DockerDeploymentConfiguration, String>) {
    with(variantableTag) {
      actionHint = DockerBundle.message("DockerComposeDeploymentEditor.up.group.attach.to.hint")
      // The tag is shown only while detach or attach-dependencies is set, so the plain default
      // state adds no tag.
      isVisible = { dc -> dc.isUpDetach() || dc.isUpAttachDependencies() }
      // Default holds only when neither flag is set; it has no setter, so choosing it changes
      // nothing by itself.
      variant(variantId = "default",
              variantName =
                DockerBundle.message("DockerComposeDeploymentEditor.up.group.attach.to.default"),
              variantActionHint =
                DockerBundle.message("DockerComposeDeploymentEditor.up.group.attach.to.default.hint"),
              predicate = { dc -> !dc.isUpDetach() && !dc.isUpAttachDependencies() })
      // Detach conflicts with a visible exit-code combo box, no-start and abort-on-container-exit;
      // each one present adds its label to the error list.
      variant(variantId = "isUpDetach",
              variantName = DockerBundle.message("DockerComposeDeploymentEditor.up.detach.name"),
              variantActionHint = DockerBundle.message("DockerComposeDeploymentEditor.up.detach.actionHint"),
              variantOnHover = DockerBundle.message("DockerComposeDeploymentEditor.up.detach.desc"),
              predicate = { dc -> dc.isUpDetach() },
              set = { dc, m -> dc.setUpDetach(m) },
              incompatibleWith = { dc ->
                editor.incompatibleElementsErrorFor(DockerBundle.message("DockerComposeDeploymentEditor.up.detach.desc"), buildList {
                  // This check reads the combo box visibility in the editor, not a configuration
                  // value, so it follows the current UI state.
                  if (editor.myExitCodeFromComboBox.isVisible) add(DockerBundle.message("DockerComposeDeploymentEditor.up.exit.code.from"))
                  if (dc.isUpNoStart()) add(DockerBundle.message("DockerComposeDeploymentEditor.up.no.start.desc"))
                  if (dc.isUpAbortOnContainerExit()) add(DockerBundle.message("DockerComposeDeploymentEditor.up.abort.on.exit.desc"))
                })
              }
              )
      // Attaching dependencies conflicts only with no-start.
      variant(variantId = "isUpAttachDependencies",
              variantName = DockerBundle.message("DockerComposeDeploymentEditor.up.attach.deps.name"),
              variantActionHint = DockerBundle.message("DockerComposeDeploymentEditor.up.attach.deps.actionHint"),
              variantOnHover = DockerBundle.message("DockerComposeDeploymentEditor.up.attach.deps.desc"),
              predicate = { dc -> dc.isUpAttachDependencies() },
              set = { dc, m -> dc.setUpAttachDependencies(m) },
              incompatibleWith = { dc ->
                if (dc.isUpNoStart()) {
                  val s = DockerBundle.message("DockerComposeDeploymentEditor.up.attach.deps.desc")
                  editor.incompatibleElementsErrorFor(s, listOf(DockerBundle.message("DockerComposeDeploymentEditor.up.no.start.desc")))
                } else {
                  null
                }
              }
      )
    }
  }
}
