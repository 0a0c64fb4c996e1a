package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpFileEntity

/**
 * Equal when the wrapped entities have the same source and PnP file directory, whichever objects they are.
 */
internal class FileEntityWrapper(val entity: YarnPnpFileEntity) {
  override fun equals(other: Any?): Boolean =
    other is FileEntityWrapper &&
    other.entity.entitySource == entity.entitySource &&
    other.entity.pnpJsFileDirUrl == entity.pnpJsFileDirUrl

  override fun hashCode(): Int = 31 * entity.entitySource.hashCode() + entity.pnpJsFileDirUrl.hashCode()
}
