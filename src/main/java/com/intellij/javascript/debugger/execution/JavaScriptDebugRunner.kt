/*
 * Runs or debugs a `JavaScriptDebugConfiguration` in a browser. A plain run only opens the
 * configuration's URI in the chosen browser and produces no run content. A debug run waits for the
 * engine's `prepareDebugger` promise, saves all documents and starts an XDebugger session. That
 * session's process is built by the engine with a file finder suited to the URL. Both paths get
 * their engine and browser from `findEngineAndBrowser`.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.ide.browsers.BrowserLauncher
import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.javascript.debugger.DebuggableFileFinderImpl
import com.intellij.javascript.debugger.JavaScriptDebugEngine
import com.intellij.javascript.debugger.RemoteDebuggingFileFinder
import com.intellij.javascript.debugger.createUrlToLocalMap
import com.intellij.javascript.debugger.engines
import com.intellij.javascript.debugger.findByBrowserIdOrNameOrEngineId
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.util.Urls
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

open class JavaScriptDebugRunner : AsyncProgramRunner<RunnerSettings>() {
  /**
   * Only `JavaScriptDebugConfiguration` profiles are accepted, and only under the default Debug or
   * Run executor.
   */
  override fun canRun(executorId: String, profile: RunProfile) = profile is JavaScriptDebugConfiguration && (executorId == DefaultDebugExecutor.EXECUTOR_ID || executorId == DefaultRunExecutor.EXECUTOR_ID)

  override fun getRunnerId() = "JavascriptDebugRunner"

  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor?> {
    val configuration = environment.runProfile as JavaScriptDebugConfiguration
    val isRun = environment.executor.id == DefaultRunExecutor.EXECUTOR_ID
    val engineAndBrowser = findEngineAndBrowser(configuration.engineId)
    if (isRun) {
      // The `!!` throws if the configuration has no URI.
      BrowserLauncher.getInstance().browse(configuration.uri!!, engineAndBrowser.second, environment.project)
      // A promise resolved with no descriptor means the run opens no tab in the Run tool window.
      return Promises.resolvedPromise<RunContentDescriptor?>()
    }
    else {
      return engineAndBrowser.first.prepareDebugger(environment.project, engineAndBrowser.second).then {
        // Unsaved editor changes are written to disk before the session starts.
        FileDocumentManager.getInstance().saveAllDocuments()
        startSession(environment.project, environment, engineAndBrowser)
      }
    }
  }

  private fun startSession(project: Project, environment: ExecutionEnvironment,
                           engineAndBrowser: Pair<JavaScriptDebugEngine, WebBrowser>): RunContentDescriptor? {
    val configuration = environment.runProfile as JavaScriptDebugConfiguration
    val url = Urls.newFromIdea(configuration.uri!!)
    val defaultFileFinder = DebuggableFileFinderImpl(project, url)
    // Local URLs use the default finder. Any other URL gets a remote finder built from the
    // configuration's mappings, with the default finder passed in as well.
    val fileFinder = if (url.isInLocalFileSystem) defaultFileFinder else RemoteDebuggingFileFinder(configuration.mappings.createUrlToLocalMap(), defaultFileFinder)
    val session = XDebuggerManager.getInstance(environment.project).startSession(environment, object : XDebugProcessStarter() {
      override fun start(session: XDebugSession): XDebugProcess {
        val engine = engineAndBrowser.first
        val browser = engineAndBrowser.second
        return engine.createDebugProcess(session, browser, fileFinder, url, null, true)
      }
    })
    return session.runContentDescriptor
  }

  companion object {
    /**
     * Lookup goes in this order: a browser matched by id or name, then an engine matched by id,
     * then the first browser passing `BROWSER_CONDITION` together with its engine, and finally the
     * first engine. A null argument skips the first two steps.
     */
    fun findEngineAndBrowser(browserIdOrNameOrEngineId: String?): Pair<JavaScriptDebugEngine, WebBrowser> {
      val engineAndBrowser = browserIdOrNameOrEngineId?.let { JavaScriptDebugEngine.findByBrowserIdOrName(it) }
      if (engineAndBrowser != null) {
        return engineAndBrowser
      }

      // engine id? (if not found, ignore)
      var engine = browserIdOrNameOrEngineId?.let { findByBrowserIdOrNameOrEngineId(it) }

      // fall back to the first browser matching BROWSER_CONDITION, then to the first engine
      if (engine == null) {
        val defaultBrowser = WebBrowserManager.getInstance().getBrowsers(JavaScriptDebugSettingsEditor.BROWSER_CONDITION).firstOrNull()
        if (defaultBrowser != null) {
          return Pair.create(JavaScriptDebugEngine.findByBrowser(defaultBrowser), defaultBrowser)
        }
        engine = engines.first()
      }
      // The engine's own browser is used if it has one; otherwise the first browser of the
      // engine's browser family is used.
      return Pair.create(engine, engine.browser ?: WebBrowserManager.getInstance().getFirstBrowser(engine.browserFamily))
    }
  }
}
