/*
 * Storage update function that calls removePnpEntity with the project and PnP file captured at
 * construction and the storage it is invoked on.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel

import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpFile
import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.storage.MutableEntityStorage

internal class YarnPnpEntityHelperRemovePnpEntityClosure1x1x1(
  private val project: Project,
  private val yarnPnpFile: YarnPnpFile
) : (MutableEntityStorage) -> Unit {
  override fun invoke(storage: MutableEntityStorage) {
    removePnpEntity(project, storage, yarnPnpFile)
  }
}
