/*
 * Predicate that matches library entities whose pnpJsFileUrl equals the URL given to the
 * constructor.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel

import com.intellij.platform.workspace.storage.url.VirtualFileUrl

internal class YarnPnpEntityHelperDoUpdateLibraryEntitiesEntitiesClosure1x1x2(private val pnpJsFileUrl: VirtualFileUrl) : (YarnPnpWorkspaceLibraryEntity) -> Boolean {
    override fun invoke(entity: YarnPnpWorkspaceLibraryEntity): Boolean {
        // Uses == (equals), not reference identity.
        return entity.pnpJsFileUrl == pnpJsFileUrl
    }
}
