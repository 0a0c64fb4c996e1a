/*
 * Action that opens a graph chart of modules, starting from the module in the event's context.
 * update hides the action unless both a project and a module are present. actionPerformed builds a
 * new structure-configuration context and computes the graph asynchronously. Only after that does
 * it build the chart configuration and open it in an editor. Failures other than cancellations are
 * logged.
 */
package com.intellij.uml.java.project.v2

import com.intellij.diagram.v2.GraphChartFactory
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.roots.ui.configuration.ModulesConfigurator
import com.intellij.openapi.roots.ui.configuration.projectRoot.StructureConfigurableContext
import com.intellij.uml.java.project.ModuleItem
import java.util.concurrent.CancellationException

class ShowModulesGraphChartAction : AnAction() {

  /**
   * update runs on a background thread because it only reads event data and sets the presentation.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val project = e.project
    val module = e.getData(LangDataKeys.MODULE_CONTEXT)
    if (project == null || module == null) {
      e.presentation.isEnabledAndVisible = false
      return
    }
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val module = e.getData(LangDataKeys.MODULE_CONTEXT) ?: return
    val rootModuleItem = ModuleItem(module)
    val context : StructureConfigurableContext = StructureConfigurableContext(project, ModulesConfigurator(project))
    // Both resets happen before ModuleGraphModel receives the context, so the model never sees the
    // context in its unreset state.
    context.resetLibraries()
    context.daemonAnalyzer.reset()
    val model = ModuleGraphModel(project, rootModuleItem, context)
    val promise = model.recomputeGraph()

    // The configuration is built only after recomputation completes, because
    // getModuleChartConfiguration reads the model.
    promise.thenCompose {
      val chartConfiguration = getModuleChartConfiguration(model)
      GraphChartFactory.getInstance().instantiateAndShowInEditor(chartConfiguration)
    }.exceptionally { throwable: Throwable? ->
      if (throwable != null && throwable !is ProcessCanceledException && throwable !is CancellationException) {
        val logger = Logger.getInstance(ShowModulesGraphChartAction::class.java)
        logger.error("Can't show modules chart", throwable)
      }
      null
    }
  }
}
