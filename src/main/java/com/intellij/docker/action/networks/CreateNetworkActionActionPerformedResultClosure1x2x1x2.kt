package com.intellij.docker.action.networks

import com.intellij.docker.action.networks.CreateNetworkAction.CreateNetworkOptions

/**
 * Sets the bridge driver when the option is enabled.
 */
internal object CreateNetworkActionActionPerformedResultClosure1x2x1x2 : (CreateNetworkOptions, Boolean) -> Unit {
  override fun invoke(s: CreateNetworkOptions, v: Boolean) {
    // Turning the option off leaves the current driver unchanged rather than clearing it.
    if (v) {
      s.driver = "bridge"
    }
  }
}
