/*
 * Runs when a project opens and reconciles Yarn PnP entities in the workspace model. When
 * YarnPnpManager says the model is in use, a YarnPnpModelSynchronizer updates the entities.
 * Otherwise, a write action drops every entity that carries either Yarn PnP entity source.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpFileEntity
import com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpWorkspaceLibraryEntity
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.MutableEntityStorage

internal class YarnPnpStartupActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    val workspaceModel = WorkspaceModel.getInstance(project)
    if (YarnPnpManager.shouldUseWorkspaceModel()) {
      YarnPnpModelSynchronizer(project).sync()
    } else {
      writeAction {
        // Workspace model is not used, so remove any yarn pnp workspace entities
        workspaceModel.updateProjectModel("Remove all Yarn PnP entities") {
          // Replacing by source with a freshly created empty storage deletes matching entities and
          // adds none, leaving entities with other sources untouched.
          it.replaceBySource({ entitySource ->
                               entitySource == YarnPnpWorkspaceLibraryEntity.MyEntitySource ||
                               entitySource == YarnPnpFileEntity.MyEntitySource
                             },
                             MutableEntityStorage.create())
        }
      }
    }
  }
}
