package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpWorkspaceLibraryEntity

/**
 * Equal when the wrapped entities have the same source, PnP file, workspace and roots, whichever objects they are.
 */
internal class LibraryEntityWrapper(val entity: YarnPnpWorkspaceLibraryEntity) {
  override fun equals(other: Any?): Boolean =
    other is LibraryEntityWrapper &&
    other.entity.entitySource == entity.entitySource &&
    other.entity.pnpJsFileUrl == entity.pnpJsFileUrl &&
    other.entity.workspaceLocation == entity.workspaceLocation &&
    other.entity.sourceRoots == entity.sourceRoots &&
    other.entity.excludedRoots == entity.excludedRoots

  override fun hashCode(): Int =
    listOf(entity.entitySource, entity.pnpJsFileUrl, entity.workspaceLocation, entity.sourceRoots, entity.excludedRoots).hashCode()
}
