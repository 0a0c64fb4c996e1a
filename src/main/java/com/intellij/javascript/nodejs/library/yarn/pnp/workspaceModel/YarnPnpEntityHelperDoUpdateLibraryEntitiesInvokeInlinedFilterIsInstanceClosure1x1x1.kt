/*
 * Type test that accepts only YarnPnpWorkspaceLibraryEntity; null gives false.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel

object YarnPnpEntityHelperDoUpdateLibraryEntitiesInvokeInlinedFilterIsInstanceClosure1x1x1 : (Any?) -> Boolean {
    override fun invoke(p1: Any?): Boolean {
        return p1 is YarnPnpWorkspaceLibraryEntity
    }
}
