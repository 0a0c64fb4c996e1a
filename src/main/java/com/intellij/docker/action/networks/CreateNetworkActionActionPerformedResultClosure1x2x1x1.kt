/*
 * A predicate that returns true for every options object, whatever its field values.
 */
package com.intellij.docker.action.networks

import com.intellij.docker.action.networks.CreateNetworkAction.CreateNetworkOptions

internal object CreateNetworkActionActionPerformedResultClosure1x2x1x1 : ((CreateNetworkOptions) -> Boolean) {
  override fun invoke(it: CreateNetworkOptions): Boolean = true
}
