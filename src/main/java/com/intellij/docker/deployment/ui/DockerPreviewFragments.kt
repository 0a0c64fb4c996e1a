/*
 * Builds a read-only command preview field and registers it as a toggleable fragment in a settings
 * editor produced by a FragmentsBuilder. The preview lines come from the previewProducer given at
 * construction; updatePreview passes it a configuration and puts the returned lines into the
 * field. On reset the fragment refreshes the preview and takes its visibility from
 * showCommandPreview. On apply it writes the field's visibility back, so the configuration
 * remembers whether the preview was shown.
 */
package com.intellij.docker.deployment.ui

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.ui.utils.withDynamicAnchorRecompute
import com.intellij.docker.ui.utils.wrapToLabeledComponent
import com.intellij.execution.ui.utils.FragmentsBuilder
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.util.RecursionManager
import com.intellij.util.ui.NamedColorUtil

/**
 * Add UI controls to UI DSL tree:
 * - Show command preview.
 * - Command preview panel.
 */
class DockerPreviewFragments(private val previewProducer: (DockerDeploymentConfiguration) -> List<String>) {
  internal val myPreviewField: LabeledComponent<DockerCommandPreviewField> =
    DockerCommandPreviewField().also {
      // Both the text colour and the disabled label mark the preview as output only.
      it.isEditable = false
      it.foreground = NamedColorUtil.getInactiveTextColor()
    }.wrapToLabeledComponent(DockerBundle.message("DockerPreviewFragments.preview.label")).also {
      it.label.isEnabled = false
    }

  internal fun updatePreview(settings: DockerDeploymentConfiguration) {
    // While the field is hidden the producer is not called, so no preview work happens.
    if (!myPreviewField.isVisible) return
    // Guarding on this instance means a nested updatePreview call from inside the producer returns
    // without running again instead of recursing.
    RecursionManager.doPreventingRecursion(this, false) {
      val allLines = previewProducer.invoke(settings)
      myPreviewField.component.setSplittedText(allLines)
    }
  }

  fun createFragments(builder: FragmentsBuilder<DockerDeploymentConfiguration>): SettingsEditor<*> {
    return builder
      .group("docker.image.showPreview.group", DockerBundle.message("DockerPreviewFragments.group.preview")) {
        group = DockerBundle.message("DockerPreviewFragments.group.preview")
        children = {
          fragment("docker.image.showPreview", myPreviewField) {
            name = DockerBundle.message("DockerPreviewFragments.preview.action.text")
            reset = { settings, _ ->
              updatePreview(settings)
            }
            // Storing the field's real visibility makes hiding the fragment persist
            // showCommandPreview as false.
            apply = { settings, ui ->
              settings.showCommandPreview = ui.isVisible
            }
            visible = {
              it.showCommandPreview
            }
            actionHint = DockerBundle.message("DockerPreviewFragments.preview.action.description")
          }
        }
      }
      .withDynamicAnchorRecompute()
  }
}
