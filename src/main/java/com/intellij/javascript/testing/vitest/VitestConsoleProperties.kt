/*
 * Configures how a Vitest test run is shown. It sets the tree and console defaults, the source
 * locator, and the kind of console: a terminal or the standard one. The nested converter sits
 * between the process output and the test tree. It adds a snapshot listener when a processor is
 * set, and it takes Vitest coverage-config service messages out of the stream, publishing them on
 * `COVERAGE_CONFIG_TOPIC`. It can also rewrite plain output through the shared `textModifier`
 * before normal handling.
 */
package com.intellij.javascript.testing.vitest

import com.intellij.execution.Executor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.testframework.TestConsoleProperties
import com.intellij.execution.testframework.sm.runner.GeneralTestEventsProcessor
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter
import com.intellij.execution.testframework.sm.runner.SMTestLocator
import com.intellij.execution.ui.ConsoleView
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.testFramework.navigation.JSTestLocationProvider
import com.intellij.javascript.testing.JsTestConsoleProperties
import com.intellij.javascript.testing.vitest.coverage.VitestCoverageConfig
import com.intellij.javascript.testing.vitest.coverage.VitestCoverageConfigListener
import com.intellij.javascript.testing.vitest.coverage.VitestInstallMissingDependencyFilter
import com.intellij.javascript.testing.vitest.snapshot.VitestSnapshotEventsListener
import com.intellij.openapi.util.Key
import com.intellij.util.messages.Topic
import com.intellij.terminal.TerminalExecutionConsole
import java.text.ParseException
import jetbrains.buildServer.messages.serviceMessages.ServiceMessage
import jetbrains.buildServer.messages.serviceMessages.ServiceMessageVisitor

class VitestConsoleProperties(
  configuration: VitestRunConfiguration,
  executor: Executor,
  private val withTerminalConsole: Boolean,
  private val targetRun: NodeTargetRun?,
  private val addInstallMissingDependencyLink: Boolean,
) : JsTestConsoleProperties(configuration, "VitestJavaScriptTestRunner", executor, targetRun) {
  /**
   * One locator is shared by every lookup from test-tree nodes back to source locations.
   */
  private val locator: JSTestLocationProvider = JSTestLocationProvider(true)
  /**
   * A single instance is kept for each run, and the converter calls it on every chunk of output
   * text.
   */
  val textModifier: VitestInstallMissingDependencyFilter.TextModifier = VitestInstallMissingDependencyFilter.TextModifier()

  init {
    isUsePredefinedMessageFilter = false
    // `setIfUndefined` only supplies defaults, so values the user has already chosen for these
    // view options are kept.
    setIfUndefined(HIDE_PASSED_TESTS, false)
    setIfUndefined(HIDE_IGNORED_TEST, true)
    setIfUndefined(SCROLL_TO_SOURCE, true)
    setIfUndefined(SELECT_FIRST_DEFECT, true)
    // Test events are matched to tree nodes by id rather than by name.
    isIdBasedTestTree = true
    isPrintTestingStartedTime = false
  }

  override fun getTestLocator(): SMTestLocator = locator

  override fun getConfiguration(): VitestRunConfiguration = super.getConfiguration() as VitestRunConfiguration

  override fun createConsole(): ConsoleView {
    // The terminal console is used only when it is requested at construction. Otherwise the
    // parent's console is created.
    return if (withTerminalConsole) object : TerminalExecutionConsole(project, null) {
      override fun attachToProcess(processHandler: ProcessHandler) {
        // The single-argument attach is routed to the two-argument form with false as the second
        // argument.
        super.attachToProcess(processHandler, false);
      }
    }
    else super.createConsole()
  }

  override fun createTestEventsConverter(
    testFrameworkName: String,
    consoleProperties: TestConsoleProperties,
  ): OutputToGeneralTestEventsConverter {
    return VitestTestEventsConverter(this)
  }

  private class VitestTestEventsConverter(val consoleProperties: VitestConsoleProperties)
    : JSTestEventsConverter(consoleProperties) {
    /**
     * The snapshot listener is attached before the processor is handed to the parent. A null
     * processor skips the listener and is still passed on.
     */
    override fun setProcessor(processor: GeneralTestEventsProcessor?) {
      if (processor != null) {
        processor.addEventsListener(VitestSnapshotEventsListener(consoleProperties.targetRun))
      }
      super.setProcessor(processor)
    }

    @Throws(ParseException::class)
    override fun processServiceMessage(message: ServiceMessage, visitor: ServiceMessageVisitor) {
      // Coverage-config messages are handled only here and are never passed to the parent. If the
      // "coverageDirectory" attribute is missing, the message is dropped without notice.
      if (message.messageName == "vitest-coverage-config") {
        val coverageDirectory = message.attributes.get("coverageDirectory")
        if (coverageDirectory != null) {
          // `syncPublisher` calls the listeners on the current thread before the parser continues.
          // Each listener receives this run's configuration and the reported directory.
          consoleProperties.project.messageBus
            .syncPublisher(COVERAGE_CONFIG_TOPIC)
            .onVitestConfigReceived(
              consoleProperties.configuration, VitestCoverageConfig(coverageDirectory),
            )
        }
      }
      else {
        super.processServiceMessage(message, visitor)
      }
    }

    override fun processConsistentText(text: String, outputType: Key<*>) {
      // Text is changed only when the install-missing-dependency link was requested for this run.
      // Otherwise the output passes through unchanged.
      val newText = if (consoleProperties.addInstallMissingDependencyLink)
        consoleProperties.textModifier.processText(text, outputType)
      else
        text
      super.processConsistentText(newText, outputType)
    }
  }

  companion object {
    @Topic.ProjectLevel
    val COVERAGE_CONFIG_TOPIC: Topic<VitestCoverageConfigListener> = Topic(
      "Vitest coverage config parsed",
      VitestCoverageConfigListener::class.java,
      Topic.BroadcastDirection.NONE,
    )
  }
}
