/*
 * Finds a test that matches a JavaScript test location in an open run tab and reveals it in that
 * tab's test results tree. Both `update` and `actionPerformed` go through `processTestProxies`. It
 * scans run content descriptors, keeps those whose run configuration came from one of the given
 * factories and whose console is an SM test console, and passes the first matching test proxy to a
 * callback. `isEnabled` only records whether such a match exists. `selectTest` chains asynchronous
 * steps: activate the tool window, select the run tab, select the console content, focus the tree,
 * then select the node.
 */
package com.intellij.javascript.testing.insight

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentManager
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.ide.DataManager
import com.intellij.javascript.testing.runConfiguration.JSTestLocation
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ExecutionDataKeys
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Predicate

class SelectInTestTreeAction(
  private val location: JSTestLocation,
  private val configurationFactories: Set<ConfigurationFactory>,
) : DumbAwareAction(
  JavaScriptBundle.message("testing.select.in.test.tree.name", location.testNames.lastOrNull() ?: "")) {

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    selectTest(project)
  }

  /**
   * A proxy matches when its location URL equals either URL form of the location, with or without
   * the file path; proxies with a null URL never match.
   */
  private fun getTestFilter(): Predicate<SMTestProxy> = Predicate<SMTestProxy> {
    val locationUrl = it.locationUrl
    locationUrl != null &&
    (locationUrl == location.toLocationUrlWithoutFilePath() || locationUrl == location.toLocationUrl())
  }

  /**
   * `update` runs on the EDT, and `isEnabled` walks run tabs and reads the data contexts of their
   * Swing components.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabledAndVisible = isEnabled(e)
    if (e.presentation.isEnabled) {
      // The icon comes from the first factory in the set's iteration order. An empty set leaves
      // the icon unchanged, but the action is then disabled anyway, because no configuration's
      // factory can be in the set.
      y@for (factory in configurationFactories) {
        e.presentation.icon = factory.icon
        break@y
      }
    }
  }

  private fun isEnabled(e: AnActionEvent): Boolean {
    val project = e.project ?: return false
    // The lambda can't reassign a captured local, so the flag is a mutable holder. The callback
    // runs at most once because `processTestProxies` stops after the first match.
    val found = AtomicBoolean(false)
    processTestProxies(project, configurationFactories, getTestFilter()) { _, _, _, _ ->
      found.set(true)
    }
    return found.get()
  }

  fun selectTest(project: Project) {
    // Each UI step starts only once the previous one reports done. Any early `return` in the chain
    // silently leaves the selection unfinished.
    processTestProxies(project, configurationFactories, getTestFilter()) { testProxy, descriptor, environment, consoleView ->
      val toolWindow = ToolWindowManager.getInstance(project)
        .getToolWindow(environment.executor.toolWindowId)
      if (toolWindow != null) {
        toolWindow.activate {
          val attachedContent = descriptor.attachedContent ?: return@activate
          toolWindow.getContentManager().setSelectedContentCB(attachedContent, true, true).doWhenDone {
            val ui = descriptor.runnerLayoutUi ?: return@doWhenDone
            val consoleContent: Content = findTestConsoleContent(ui, consoleView) ?: return@doWhenDone
            ui.selectAndFocus(consoleContent, true, true).doWhenDone {
              val treeView = consoleView.resultsViewer.treeView
              IdeFocusManager.getInstance(project).requestFocusInProject(treeView!!, project)
                .doWhenDone { consoleView.resultsViewer.selectAndNotify(testProxy) }
            }
          }
        }
      }
    }
  }

  companion object {

    private fun processTestProxies(
      project: Project,
      configurationFactories: Set<ConfigurationFactory>,
      testAcceptor: Predicate<SMTestProxy>,
      process: (SMTestProxy, RunContentDescriptor, ExecutionEnvironment, SMTRunnerConsoleView) -> Unit,
    ) {
      val descriptors = getSortedDescriptors(project)
      for (descriptor in descriptors) {
        val environment = getExecutionEnvironment(descriptor) ?: continue
        val configuration = environment.runProfile as? RunConfiguration ?: continue
        // Runs from configurations made by other factories are skipped, even if their tree holds a
        // matching test.
        if (configuration.factory !in configurationFactories) {
          continue
        }
        val consoleView = descriptor.executionConsole as? SMTRunnerConsoleView ?: continue
        val testsRootNode = consoleView.getResultsViewer().getTestsRootNode()
        val testProxy = findTestProxy(testsRootNode, testAcceptor)
                        ?: continue
        process(testProxy, descriptor, environment, consoleView)
        // Only the first matching descriptor is used, so with the sort order a tab whose process
        // is still running wins over a terminated one.
        break
      }
    }

    // Descriptors with a running process come before terminated ones
    private fun getSortedDescriptors(project: Project): List<RunContentDescriptor> {
      val descriptors = RunContentManager.getInstance(project).allDescriptors
      return descriptors.sortedWith { d1: RunContentDescriptor, d2: RunContentDescriptor ->
        val t1 = d1.processHandler?.isProcessTerminated ?: true
        val t2 = d2.processHandler?.isProcessTerminated ?: true
        t1.compareTo(t2)
      }
    }

    /**
     * Matches content to the console by comparing their Swing components, and returns null when
     * the console isn't among the layout's contents.
     */
    fun findTestConsoleContent(ui: RunnerLayoutUi, consoleView: SMTRunnerConsoleView): Content? {
      for (content in ui.contents) {
        if (content.getComponent() == consoleView.getComponent()) {
          return content
        }
      }
      return null
    }

    private fun getExecutionEnvironment(descriptor: RunContentDescriptor): ExecutionEnvironment? {
      val component = descriptor.component ?: return null
      // The environment is read from the data context of the descriptor's component; it is null
      // when the component is missing or provides no environment.
      return ExecutionDataKeys.EXECUTION_ENVIRONMENT.getData(DataManager.getInstance().getDataContext(component))
    }

    private fun findTestProxy(root: SMTestProxy.SMRootTestProxy, testAcceptor: Predicate<SMTestProxy>): SMTestProxy? {
      // Returns the first proxy in `allTests` order that passes the filter, or null when none
      // does.
      return root.allTests
        .firstOrNull { testAcceptor.test(it) }
    }
  }

}
