package com.intellij.docker.deployment.ui.compose

// Identity transform: the profile names are shown as they are.
internal object DockerComposeDeploymentEditorMyProfilesFieldClosure : (String) -> String? {
    /**
     * Never returns null, so every input string counts as a valid profile value.
     */
    override fun invoke(value: String): String? = value
}
