/*
 * Returns the current snapshot's entities of one class under one exact entity source, cast to that
 * class, or an empty list when there are none.
 */
@file:JvmName("YarnPnpStartupActivityKt")

package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.WorkspaceEntity

internal fun <T : WorkspaceEntity> getEntities(workspaceModel: WorkspaceModel, entityClass: Class<T>, entitySource: EntitySource): List<T> {
  return (workspaceModel.currentSnapshot
    .entitiesBySource { it == entitySource }[entitySource]
    ?.get(entityClass)
    ?: emptyList())
    .map { entityClass.cast(it) }
}
