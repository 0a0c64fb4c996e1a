package com.intellij.docker.registry

import com.intellij.ui.dsl.builder.Panel
import com.intellij.util.ui.components.BorderLayoutPanel
import kotlinx.coroutines.CoroutineScope

/**
 * Runs when the user changes the page: the entered registry is checked again.
 */
internal suspend fun CoroutineScope.loadRegistryOnEdt(configurable: DockerRegistryConfigurable) {
  DockerRegistryConfigurableCreateOptionsPanelClosure1x1(configurable).invoke(this)
}

/**
 * Runs once when the page opens: shows the connection status of the registry as it is saved.
 */
internal suspend fun CoroutineScope.updateStatusOnEdt(configurable: DockerRegistryConfigurable) {
  DockerRegistryConfigurableCreateOptionsPanelClosure2x1(configurable).invoke(this)
}

/**
 * The page: the registry kind and its fields, then the connection status.
 */
internal fun createOptionsDsl(mainPanel: BorderLayoutPanel, configurable: DockerRegistryConfigurable, panel: Panel) {
  DockerRegistryConfigurableCreateOptionsPanelClosure3(mainPanel, configurable).invoke(panel)
}

/**
 * Whether two registry configurations point at the same registry with the same credentials; the
 * name is not compared.
 */
internal fun isConfigEqual(first: DockerRegistryConfiguration, second: DockerRegistryConfiguration): Boolean =
  first.registryProviderId == second.registryProviderId &&
  first.address == second.address &&
  first.username == second.username &&
  first.email == second.email &&
  first.passwordSafe == second.passwordSafe
