/*
 * Supplies gutter run markers for tests in JavaScript test files. For a valid leaf element in a
 * test file that at least one run configuration producer accepts, getInfo searches each structure
 * builder's cached test structure. The first builder that maps the element to a test path supplies
 * the marker. The marker offers the executor actions plus a select-in-test-tree action, and its
 * icon shows the stored result of that test's last run.
 */
package com.intellij.javascript.testing.insight

import com.intellij.execution.TestStateStorage
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.lineMarker.ExecutorAction
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.execution.testframework.TestIconMapper
import com.intellij.execution.testframework.sm.runner.states.TestStateInfo
import com.intellij.icons.AllIcons
import com.intellij.javascript.testFramework.JsTestElementPath
import com.intellij.javascript.testFramework.JsTestFileIndexingHandler
import com.intellij.javascript.testing.JSTestFailedLineManager
import com.intellij.javascript.testing.JSTestRunnerManager
import com.intellij.javascript.testing.runConfiguration.JSTestLocation
import com.intellij.javascript.testing.runConfiguration.JsTestRunConfigurationProducer
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import javax.swing.Icon

internal class JSTestRunLineMarkersProvider : RunLineMarkerContributor() {
  override fun getInfo(element: PsiElement): Info? {
    if (element !is LeafPsiElement || !element.isValid) {
      return null
    }
    val file = element.containingFile as? JSFile ?: return null
    if (!file.isTestFile) {
      return null
    }
    // Keeps only producers that have a configuration factory, and the HashSet drops duplicate
    // factories; with no factory there is nothing to run, so no marker is shown.
    val producers = JSTestRunnerManager.getInstance().findProducers(file).mapNotNullTo(HashSet(), JsTestRunConfigurationProducer<*>::getConfigurationFactory)
    if (producers.isEmpty()) {
      return null
    }
    // Builders with no cached structure, or whose structure doesn't locate this element, are
    // skipped; the first match returns.
    for (builder in JsTestFileIndexingHandler.getFileStructureBuildersForFile(file)) {
      val structure = builder.fetchCachedTestFileStructure(file) ?: continue
      val elementPath = structure.findTestElementPath(element) ?: continue
      val actions = createActions(JSTestLocation.fromTestElementPath(elementPath), producers)
      val icon = getIcon(elementPath)
      return Info(icon, actions.toTypedArray(), RUN_TEST_TOOLTIP_PROVIDER)
    }
    return null
  }


  private fun createActions(location: JSTestLocation,
                            configurationFactories: Set<ConfigurationFactory>): List<AnAction> {
    // Executor actions come first and the tree-selection action last, in that order in the
    // marker's menu.
    return ExecutorAction.getActionList() + listOf(SelectInTestTreeAction(location, configurationFactories))
  }

  private fun getIcon(elementPath: JsTestElementPath): Icon {
    // Looks up the stored state under the URL built with false first, and falls back to the URL
    // built with true only when nothing was stored.
    val state = TestStateStorage.getInstance(elementPath.testElement.project)
                  .getState(JSTestFailedLineManager.locationUrl(elementPath, false)) ?:
                TestStateStorage.getInstance(elementPath.testElement.project)
                  .getState(JSTestFailedLineManager.locationUrl(elementPath, true))
    // With no stored state or an unmatched magnitude, the else branch shows Run_run when the path
    // has no test name and Run otherwise.
    return when (state?.let { TestIconMapper.getMagnitude(it.magnitude) }) {
      TestStateInfo.Magnitude.ERROR_INDEX,
      TestStateInfo.Magnitude.FAILED_INDEX -> AllIcons.RunConfigurations.TestState.Red2
      TestStateInfo.Magnitude.PASSED_INDEX,
      TestStateInfo.Magnitude.COMPLETE_INDEX -> AllIcons.RunConfigurations.TestState.Green2
      TestStateInfo.Magnitude.SKIPPED_INDEX,
      TestStateInfo.Magnitude.IGNORED_INDEX -> AllIcons.RunConfigurations.TestState.Yellow2
      else -> if (elementPath.testName == null) AllIcons.RunConfigurations.TestState.Run_run else AllIcons.RunConfigurations.TestState.Run
    }
  }
}
