/*
 * Exports an OpenAPI draft from either the preview editor or the endpoints context menu. In
 * update, the action shows only in those two places. In an editor it needs the specification
 * stored under OPENAPI_EDITOR_MODELS. In the context menu it is enabled for exportable endpoints
 * or for a single module. actionPerformed prefers the editor's stored specification and otherwise
 * builds one from the selection, with a single module item taking the module-wide path.
 */
package com.intellij.swagger.endpoints.synthetic

import com.intellij.icons.AllIcons
import com.intellij.microservices.endpoints.EndpointsListItem
import com.intellij.microservices.endpoints.EndpointsModuleItem
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.microservices.oas.serialization.exportOasDraft
import com.intellij.microservices.oas.serialization.getModuleSpecification
import com.intellij.microservices.oas.serialization.getOpenApiSpecification
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.Project
import com.intellij.util.ArrayUtil

import icons.MicroservicesIcons

class OasEndpointsSidePanelExportAction : AnAction() {
  /**
   * update reads only the data context and editor user data, so it runs on the background update
   * thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.getData(CommonDataKeys.PROJECT) ?: return
    val selectedItems = e.getData(PlatformCoreDataKeys.SELECTED_ITEMS) ?: ArrayUtil.EMPTY_OBJECT_ARRAY
    val endpointItems = selectedItems.toList() as List<EndpointsListItem>
    exportOasDraft(project) {
      // The specification stored on the preview editor takes precedence, and only without it is
      // one built from the selected items.
      e.getData(CommonDataKeys.EDITOR)?.getUserData(OPENAPI_EDITOR_MODELS)
      ?: getOpenApiSpecification(project, endpointItems)
    }
  }

  override fun update(e: AnActionEvent) {
    when {
      e.getData(CommonDataKeys.EDITOR) != null -> {
        e.presentation.setEnabledAndVisible(e.getData(CommonDataKeys.EDITOR)?.getUserData(OPENAPI_EDITOR_MODELS) != null)
        e.presentation.icon = AllIcons.Actions.MenuSaveall
      }
      "popup@EndpointsContextMenu" == e.place -> {
        val selectedItems = e.getData(PlatformCoreDataKeys.SELECTED_ITEMS) ?: ArrayUtil.EMPTY_OBJECT_ARRAY
        e.presentation.isEnabled = OpenApiSidePanelController.isExportAvailable(selectedItems.toList() as List<EndpointsListItem>) || isSingleModuleSelected(selectedItems)
        // Always visible in the context menu, but disabled when neither exportable endpoints nor a
        // single module is selected.
        e.presentation.isVisible = true
        e.presentation.icon = MicroservicesIcons.Oas.Openapi
      }
      else -> {
        e.presentation.setEnabledAndVisible(false)
      }
    }
  }

  private fun isSingleModuleSelected(items: Array<out Any>): Boolean {
    // singleOrNull yields null for zero or several items, so selecting two modules gives false.
    return items.singleOrNull().let { it is EndpointsModuleItem && it.module != null }
  }

  private fun getOpenApiSpecification(project: Project, endpointItems: List<EndpointsListItem>): OpenApiSpecification? {
    val singleItem = endpointItems.singleOrNull()
    return if (singleItem is EndpointsModuleItem && singleItem.module != null) {
      getModuleSpecification(project, singleItem.module!!)
    }
    else
      getOpenApiSpecification(endpointItems)
  }
}
