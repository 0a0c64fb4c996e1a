/*
 * Maps a pair to its first component and discards the second.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel

internal object YarnPnpEntityHelperRemovePnpEntityEntitiesClosure : (Pair<*, *>) -> Any? {
  override fun invoke(pair: Pair<*, *>): Any? {
    return pair.first
  }
}
