/*
 * Runs a JavaScript debug configuration under the "Coverage" executor and turns the browser's
 * coverage data into an LCOV report for the IDE's coverage view. execute prepares the engine and
 * browser, then starts a debugger session with breakpoints muted, several debugger tabs removed
 * and a console notice printed on each page navigation. The internal hook onProtocolStart switches
 * on JS precise coverage and CSS rule usage tracking. onProtocolStop takes both snapshots, merges
 * them into one temp LCOV file and passes it to updateCoverageView on the UI thread.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.coverage.CoverageDataManager
import com.intellij.coverage.CoverageHelper
import com.intellij.coverage.CoverageRunner
import com.intellij.coverage.CoverageRunnerData
import com.intellij.execution.configurations.ConfigurationInfoProvider
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.ide.browsers.WebBrowser
import com.intellij.javascript.debugger.DebuggableFileFinderImpl
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugEngine
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.RemoteDebuggingFileFinder
import com.intellij.javascript.debugger.createUrlToLocalMap
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.javascript.debugger.execution.JavaScriptDebugRunner
import com.intellij.javascript.testFramework.coverage.CoverageSerializationUtils
import com.intellij.javascript.testFramework.coverage.LcovCoverageReport
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.Urls
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.css.StartRuleUsageTracking
import org.jetbrains.wip.protocol.css.TakeCoverageDelta
import org.jetbrains.wip.protocol.profiler.Enable
import org.jetbrains.wip.protocol.profiler.StartPreciseCoverage
import org.jetbrains.wip.protocol.profiler.StopPreciseCoverage
import org.jetbrains.wip.protocol.profiler.TakePreciseCoverage
import java.io.File
import java.io.IOException

class WipCoverageProgramRunner : JavaScriptDebugRunner() {
  override fun getRunnerId(): String = "WipCoverageProgramRunner"

  /**
   * Only JavaScriptDebugConfiguration profiles run with the executor id "Coverage" are accepted,
   * which is what makes the unchecked casts in execute and startSession hold.
   */
  override fun canRun(executorId: String, profile: RunProfile): Boolean = profile is JavaScriptDebugConfiguration && executorId == "Coverage"

  /**
   * Documents are saved only after prepareDebugger's promise resolves, just before the session
   * starts. The promise then resolves with the new session's descriptor.
   */
  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor?> {
    val runProfile = environment.runProfile as JavaScriptDebugConfiguration
    val engineAndBrowser = findEngineAndBrowser(runProfile.engineId)
    return engineAndBrowser.first.prepareDebugger(environment.project, engineAndBrowser.second).then {
      FileDocumentManager.getInstance().saveAllDocuments()
      val session = startSession(environment.project, environment, engineAndBrowser)
      hideDebuggerTabs(session)
      addNotification(session)
      session.runContentDescriptor
    }
  }

  /**
   * The listener is attached to the WIP connection of the session's debug process. On each
   * navigation it prints the coverage notice as system output, but only if getJSConsoleView(false)
   * returns a console; otherwise nothing is printed.
   */
  private fun addNotification(session: XDebugSession) {
    val debugProcess = session.debugProcess as JavaScriptDebugProcess<VmConnection<out WipVm>>
    debugProcess.connection.addDebugListener(object : DebugEventListener {
      override fun navigated(newUrl: String) {
        super.navigated(newUrl)

        val console = debugProcess.getJSConsoleView(false) ?: return
        console.print(JSDebuggerBundle.message("js.coverage.notification") + "\n", ConsoleViewContentType.SYSTEM_OUTPUT)
      }
    })
  }

  /**
   * Each of the Variables, Frames, Scripts and Elements tabs is looked up by name and removed and
   * disposed only if present. Missing tabs are skipped without error.
   */
  private fun hideDebuggerTabs(session: XDebugSession) {
    val contentManager = session.ui.contentManager
    val variables = contentManager.findContent("Variables")
    val frames = contentManager.findContent("Frames")
    val scripts = contentManager.findContent("Scripts")
    val elements = contentManager.findContent("Elements")
    if (variables != null) {
      contentManager.removeContent(variables, true)
    }
    if (frames != null) {
      contentManager.removeContent(frames, true)
    }
    if (scripts != null) {
      contentManager.removeContent(scripts, true)
    }
    if (elements != null) {
      contentManager.removeContent(elements, true)
    }
  }

  /**
   * configuration.uri must be non-null or the !! throws. For a URL in the local file system,
   * DebuggableFileFinderImpl is used alone. Otherwise a RemoteDebuggingFileFinder built from the
   * configuration's URL mappings wraps it.
   */
  private fun startSession(project: Project, environment: ExecutionEnvironment, engineAndBrowser: Pair<JavaScriptDebugEngine, WebBrowser>): XDebugSession {
    val configuration = environment.runProfile as JavaScriptDebugConfiguration
    val url = Urls.newFromIdea(configuration.uri!!)
    val localFileFinder = DebuggableFileFinderImpl(project, url)
    val fileFinder = if (url.isInLocalFileSystem) localFileFinder else RemoteDebuggingFileFinder(configuration.mappings.createUrlToLocalMap(), localFileFinder)
    val session = XDebuggerManager.getInstance(environment.project).startSession(environment, WipCoverageProgramRunnerStartSessionInlinedStartSessionClosure(engineAndBrowser, fileFinder, url, this, environment))
    // Breakpoints are muted so the coverage run is not paused by any breakpoint set in the
    // project.
    session.setBreakpointMuted(true)
    return session
  }

  /**
   * Order matters: the profiler Enable command goes out before StartPreciseCoverage, and the CSS
   * manager is enabled before StartRuleUsageTracking. The cast and !! throw if the process has no
   * CSS manager.
   */
  internal fun onProtocolStart(jsDebugProcess: JavaScriptDebugProcess<out VmConnection<*>>, vm: WipVm) {
    vm.commandProcessor.send(Enable())

    val cssManager = (jsDebugProcess as JavaScriptDebugProcess<out VmConnection<out WipVm>>).cssManager!!
    cssManager.enable()

    vm.commandProcessor.send(StartPreciseCoverage(true, true))
    vm.commandProcessor.send(StartRuleUsageTracking())
  }

  internal fun onProtocolStop(javaScriptDebugProcess: JavaScriptDebugProcess<out VmConnection<*>>, environment: ExecutionEnvironment): Promise<*> {
    // For a VM that is not a WipVm, a null promise is returned and no report is taken or written.
    val wipVm: WipVm = javaScriptDebugProcess.vm as? WipVm ?: return Promises.nullPromise()
    var coverageReport: File? = null

    // The JS and CSS snapshots are requested independently, and each is converted to an
    // LcovCoverageReport by WipCoverageReportProcessor.
    val jsPromise: Promise<LcovCoverageReport> = wipVm.commandProcessor.send(TakePreciseCoverage())
      .thenAsync { WipCoverageReportProcessor.convertCoverageFormat(javaScriptDebugProcess, it.result()) }
    val cssPromise: Promise<LcovCoverageReport> = wipVm.commandProcessor.send(TakeCoverageDelta())
      .thenAsync { WipCoverageReportProcessor.convertCssCoverageFormat(javaScriptDebugProcess, it.coverage()) }
    // The results come back in list order, so first() is the JS report and last() is the CSS
    // report.
    return Promises.collectResults(listOf(jsPromise, cssPromise), false)
      .thenAsync {
        // merge the CSS report into the JS report and write it out as LCOV
        val coverageReport1 = it.first()
        // The CSS entries are folded into the JS report object, so only coverageReport1 is
        // written.
        coverageReport1.mergeReport(it.last())
        // The temp file name starts with "covData" and gets the default suffix because null is
        // passed.
        coverageReport = FileUtil.createTempFile("covData", null)
        CoverageSerializationUtils.writeLCOV(coverageReport1, coverageReport!!)

        val application = ApplicationManager.getApplication()
        // The view update runs later on the UI thread and is dropped if the project has been
        // disposed by then.
        application.invokeLater(Runnable { updateCoverageView(environment, coverageReport!!) }, environment.project.disposed)
        // Precise coverage is stopped only after the report is written. The stop command's promise
        // becomes the result of onProtocolStop.
        wipVm.commandProcessor.send(StopPreciseCoverage())
      }
  }

  /**
   * Supplies CoverageRunnerData as this runner's settings, the type the coverage machinery expects
   * for a coverage run.
   */
  override fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): RunnerSettings = CoverageRunnerData()

  /**
   * The coverage suite for the profile is reset first, then the temp report is copied to the
   * configuration's coverage file path. If that path is null or the copy throws IOException, the
   * method returns silently and the view is not refreshed.
   */
  internal fun updateCoverageView(env: ExecutionEnvironment, coverageReport: File) {
    val profile = env.runProfile as RunConfigurationBase<*>
    CoverageHelper.resetCoverageSuit(profile)
    val configuration = CoverageEnabledConfiguration.getOrCreate(profile)
    val coverageFilePath = configuration.coverageFilePath ?: return
    try {
      FileUtil.copy(coverageReport, File(coverageFilePath))
    }
    catch (ignored: IOException) {
      return
    }

    val runnerSettings = env.runnerSettings
    // Gathered coverage is processed only when the environment carries runner settings. The
    // WipCoverageRunner's working directory is set to the project base path first.
    if (runnerSettings != null) {
      val coverageRunner = CoverageRunner.getInstance(WipCoverageRunner::class.java)
      coverageRunner.setWorkingDirectory(env.project.basePath)
      CoverageDataManager.getInstance(env.project).processGatheredCoverage(profile, runnerSettings)
    }
  }
}
