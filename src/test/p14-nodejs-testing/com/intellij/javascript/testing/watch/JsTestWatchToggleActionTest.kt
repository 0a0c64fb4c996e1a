/*
 * Drives the JavaScript test watch toggle action against a stub watch provider registered for one
 * dummy run configuration class. Each check builds an action event from a hand-made data context
 * holding the project, an execution environment and, where needed, a run content descriptor, then
 * reads or flips the toggle. Test runs are real sleep processes, so their termination can be
 * observed. Test-finished events are published on the project's message bus to show which run the
 * action reacts to.
 */
package com.intellij.javascript.testing.watch

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.ExecutionDataKeys
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.project.Project
import host.Launcher
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import java.util.concurrent.TimeUnit

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class JsTestWatchToggleActionTest {
  /**
   * The watch flag is what the provider below reports and changes; it starts off unless the test
   * passes true.
   */
  class WatchedConfiguration(var watch: Boolean = false) : RunConfiguration {
    override fun getName() = "vitest"
  }

  /**
   * No provider is registered for this class, so the toggle is expected to be hidden for it.
   */
  class OtherConfiguration : RunConfiguration {
    override fun getName() = "other"
  }

  class WatchedProvider : JsTestWatchProvider<WatchedConfiguration>() {
    override fun getRunConfigurationClass() = WatchedConfiguration::class.java
    override fun isWatchEnabled(runConfiguration: WatchedConfiguration) = runConfiguration.watch
    override fun setWatchEnabled(runConfiguration: WatchedConfiguration, enabled: Boolean) {
      runConfiguration.watch = enabled
    }
  }

  private lateinit var project: Project
  private lateinit var action: ToggleAction

  @BeforeAll
  fun start(@TempDir dir: Path) {
    project = Launcher.run(arrayOf(dir.toString())) {}.project!!
    // Registering the provider on this extension point is what makes the action treat
    // WatchedConfiguration as watchable.
    Registry.registerExtension("JavaScript.testWatchProvider", WatchedProvider())
    // The cast gives access to isSelected and setSelected, which the tests call directly.
    action = ActionManager.getInstance().getAction("JsTestWatchToggleAction") as ToggleAction
  }

  /**
   * Needs a sleep command on the system. startNotify starts watching the process, so
   * isProcessTerminated and waitFor reflect its state.
   */
  private fun startTestProcess() = BaseProcessHandler(ProcessBuilder("sleep", "30").start(), "sleep 30", null).apply { startNotify() }

  private fun event(environment: ExecutionEnvironment, descriptor: RunContentDescriptor?): AnActionEvent {
    // Answers only the project, environment and descriptor keys, matched by key name; every other
    // key gets null.
    val context = DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        ExecutionDataKeys.EXECUTION_ENVIRONMENT.name -> environment
        LangDataKeys.RUN_CONTENT_DESCRIPTOR.name -> descriptor
        else -> null
      }
    }
    return AnActionEvent.createFromDataContext("TestRunner", null, context)
  }

  @Test
  fun `turning watch off stops the test process once its own run has finished`() {
    val configuration = WatchedConfiguration(watch = true)
    val handler = startTestProcess()
    val descriptor = RunContentDescriptor(handler, "vitest")
    val e = event(ExecutionEnvironment(project, configuration), descriptor)
    // With the configuration's watch flag on, the toggle shows as selected.
    assertTrue(action.isSelected(e))

    action.setSelected(e, false)
    assertFalse(configuration.watch)
    val publisher = project.messageBus.syncPublisher(SMTRunnerEventsListener.TEST_STATUS)
    // A finished run with a different, already destroyed handler must leave the watched process
    // alone.
    publisher.onTestingFinished(SMTestProxy.SMRootTestProxy().apply { setHandler(startTestProcess().also { it.destroyProcess() }) })
    assertFalse(handler.isProcessTerminated, "another run finishing must not stop this one")
    // Only the finished event carrying this run's own handler makes the action stop it; waitFor
    // gives it 10 seconds.
    publisher.onTestingFinished(SMTestProxy.SMRootTestProxy().apply { setHandler(handler) })
    assertTrue(handler.waitFor(TimeUnit.SECONDS.toMillis(10)))
  }

  @Test
  fun `turning watch on restarts a finished run`() {
    val configuration = WatchedConfiguration()
    val environment = ExecutionEnvironment(project, configuration)
    val restarted = ArrayList<ExecutionEnvironment>()
    // Collects every environment a restart is requested for; the connection has no disposable and
    // stays subscribed.
    project.messageBus.connect().subscribe(ExecutionUtil.RESTART, ExecutionUtil.RestartListener { restarted.add(it) })
    // The process is destroyed and awaited first, so the descriptor points at a run that has
    // already ended.
    val handler = startTestProcess().also { it.destroyProcess(); it.waitFor(10_000) }
    action.setSelected(event(environment, RunContentDescriptor(handler, "vitest")), true)
    assertTrue(configuration.watch)
    // Exactly one restart, of the same environment, is expected.
    assertEquals(listOf(environment), restarted)
  }

  @Test
  fun `the toggle is hidden for run configurations no framework watches`() {
    // No descriptor is given, so visibility depends only on the configuration in the environment.
    val e = event(ExecutionEnvironment(project, OtherConfiguration()), null)
    action.update(e)
    assertFalse(e.presentation.isEnabledAndVisible)
    // A watchable configuration shows the toggle even while its watch flag is off.
    val watched = event(ExecutionEnvironment(project, WatchedConfiguration()), null)
    action.update(watched)
    assertTrue(watched.presentation.isEnabledAndVisible)
  }
}
