/*
 * Sets up the build option group in the same way as the recreate group, with three variants. The
 * force-build variant reads and writes its state only through editor.myDeploymentSourceType, never
 * through a configuration field.
 */
package com.intellij.docker.deployment.ui.compose

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.i18n.DockerBundle.message
import com.intellij.execution.ui.utils.VariantableTag

internal class DockerComposeDeploymentEditorCreateFragmentsClosure1x11x2x12(private val editor: DockerComposeDeploymentEditor) : (VariantableTag<DockerDeploymentConfiguration, String>) -> Unit {
    override fun invoke(variantableTag: VariantableTag<DockerDeploymentConfiguration, String>) {
        variantableTag.actionHint = message("DockerComposeDeploymentEditor.up.group.build.hint")
        // The tag is visible when no-build is set or the source type reports a forced build. If
        // both are false, the tag stays hidden.
        variantableTag.visible = { configuration -> configuration.isUpNoBuild || editor.myDeploymentSourceType.isForceBuild(configuration) }
        // The default variant has no setter and is selected only when neither condition above
        // holds.
        variantableTag.variant(
            "default",
            message("DockerComposeDeploymentEditor.up.group.build.default"),
            message("DockerComposeDeploymentEditor.up.group.build.default.hint"),
            isSelected = { configuration -> !configuration.isUpNoBuild && !editor.myDeploymentSourceType.isForceBuild(configuration) }
        )
        variantableTag.variant(
            "isUpNoBuild",
            message("DockerComposeDeploymentEditor.up.no.build.name"),
            message("DockerComposeDeploymentEditor.up.no.build.actionHint"),
            message("DockerComposeDeploymentEditor.up.no.build.desc"),
            isSelected = { configuration -> configuration.isUpNoBuild },
            setter = { configuration, value -> configuration.isUpNoBuild = value }
        )
        // The selection state comes from isForceBuild, and the chosen boolean is written back
        // through applyForceBuild on the same source type object.
        variantableTag.variant(
            "isForceBuild",
            message("DockerComposeDeploymentEditor.up.build.name"),
            message("DockerComposeDeploymentEditor.up.build.actionHint"),
            message("DockerComposeDeploymentEditor.up.build.desc"),
            isSelected = { configuration -> editor.myDeploymentSourceType.isForceBuild(configuration) },
            setter = { configuration, value -> editor.myDeploymentSourceType.applyForceBuild(configuration, value) }
        )
    }
}
