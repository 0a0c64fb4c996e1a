/*
 * Configures a tag that picks how compose "up" attaches, with three variants: default, detach and
 * attach dependencies. Each non-default variant reads and writes its own boolean on the
 * configuration. Its validator asks the editor's incompatibleElementsErrorFor to build an error
 * from the settings that clash with the chosen mode.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ui.utils.VariantableTag

internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x10(private val editor: DockerComposeDeploymentEditor)
  : (VariantableTag<DockerDeploymentConfiguration, String>) -> Unit {
  override fun invoke(variantableTag: VariantableTag<DockerDeploymentConfiguration, String>) {
    with(variantableTag) {
      actionHint = DockerBundle.message("DockerComposeDeploymentEditor.up.group.attach.to.hint")
      // With both flags off the tag stays hidden, which is the same state in which the default
      // variant counts as selected.
      visible = { dc -> dc.isUpDetach || dc.isUpAttachDependencies }
      // The default variant has no setter, and it is selected only when neither flag is set.
      variant(id = "default",
              name =
                DockerBundle.message("DockerComposeDeploymentEditor.up.group.attach.to.default"),
              actionHint =
                DockerBundle.message("DockerComposeDeploymentEditor.up.group.attach.to.default.hint"),
              isSelected = { dc -> !dc.isUpDetach && !dc.isUpAttachDependencies })
      variant(id = "isUpDetach",
              name = DockerBundle.message("DockerComposeDeploymentEditor.up.detach.name"),
              actionHint = DockerBundle.message("DockerComposeDeploymentEditor.up.detach.actionHint"),
              description = DockerBundle.message("DockerComposeDeploymentEditor.up.detach.desc"),
              isSelected = { dc -> dc.isUpDetach },
              setter = { dc, m -> dc.isUpDetach = m },
              validator = { dc ->
                editor.incompatibleElementsErrorFor(DockerBundle.message("DockerComposeDeploymentEditor.up.detach.desc"), buildList {
                  // Each clash with detach is added only when its condition holds: a visible
                  // exit-code combo, no-start, or abort-on-container-exit. For example, with only
                  // no-start set, the list holds just that one description.
                  if (editor.myExitCodeFromComboBox.isVisible) add(DockerBundle.message("DockerComposeDeploymentEditor.up.exit.code.from"))
                  if (dc.isUpNoStart) add(DockerBundle.message("DockerComposeDeploymentEditor.up.no.start.desc"))
                  if (dc.isUpAbortOnContainerExit) add(DockerBundle.message("DockerComposeDeploymentEditor.up.abort.on.exit.desc"))
                })
              }
              )
      variant(id = "isUpAttachDependencies",
              name = DockerBundle.message("DockerComposeDeploymentEditor.up.attach.deps.name"),
              actionHint = DockerBundle.message("DockerComposeDeploymentEditor.up.attach.deps.actionHint"),
              description = DockerBundle.message("DockerComposeDeploymentEditor.up.attach.deps.desc"),
              isSelected = { dc -> dc.isUpAttachDependencies },
              setter = { dc, m -> dc.isUpAttachDependencies = m },
              validator = { dc ->
                if (dc.isUpNoStart) {
                  // Attaching dependencies clashes only with no-start, so the list passed here
                  // always has that single entry.
                  val s = DockerBundle.message("DockerComposeDeploymentEditor.up.attach.deps.desc")
                  editor.incompatibleElementsErrorFor(s, listOf(DockerBundle.message("DockerComposeDeploymentEditor.up.no.start.desc")))
                } else {
                  // Without no-start there is nothing to report, and null lets the variant pass
                  // validation.
                  null
                }
              }
      )
    }
  }
}
