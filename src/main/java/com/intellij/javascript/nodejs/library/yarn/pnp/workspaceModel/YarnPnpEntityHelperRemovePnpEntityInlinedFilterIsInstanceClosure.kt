/*
 * Predicate that is true only for YarnPnpFileEntity instances, so null yields false.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel

object YarnPnpEntityHelperRemovePnpEntityInlinedFilterIsInstanceClosure : (Any?) -> Boolean {
  override fun invoke(value: Any?): Boolean {
    return value is YarnPnpFileEntity
  }
}
