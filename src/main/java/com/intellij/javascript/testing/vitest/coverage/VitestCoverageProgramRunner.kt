/*
 * Runs Vitest configurations under the Coverage executor and loads the lcov.info report that
 * Vitest writes into the IDE coverage view. Before launch, a message-bus subscription records the
 * coverage config published for this exact run profile. Once a run content descriptor exists, a
 * test-results listener reacts to each finished testing pass. It maps the reported coverage
 * directory to a local path and watches lcov.info until its writes settle or the process
 * terminates. A per-pass AtomicBoolean makes the report get copied into the configuration's
 * coverage file and handed to CoverageDataManager at most once, and disposables bind the
 * subscription and listeners to the descriptor and environment.
 */
package com.intellij.javascript.testing.vitest.coverage

import com.intellij.coverage.CoverageDataManager
import com.intellij.coverage.CoverageHelper
import com.intellij.coverage.CoverageRunnerData
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.ConfigurationInfoProvider
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.configurations.WrappingRunConfiguration
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.testframework.sm.runner.ui.TestResultsViewer
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.javascript.nodejs.execution.NodeRunProgramRunner
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.testing.coverage.FileModificationsSettledDownTracker
import com.intellij.javascript.testing.vitest.VitestConsoleProperties
import com.intellij.javascript.testing.vitest.VitestRunConfiguration
import com.intellij.javascript.testing.vitest.VitestRunProfileState
import com.intellij.javascript.testing.vitest.VitestUtil
import com.intellij.lang.javascript.JSDisposable
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.CheckedDisposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.io.FileUtil
import org.jetbrains.concurrency.Promise
import java.io.File
import java.io.IOException
import java.nio.file.InvalidPathException
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import java.util.function.Supplier

class VitestCoverageProgramRunner : AsyncProgramRunner<RunnerSettings>() {

  public override fun getRunnerId(): String = RUNNER_ID

  public override fun canRun(executorId: String, profile: RunProfile): Boolean {
    // Matching is on the raw profile type, so a profile that is not itself a
    // VitestRunConfiguration is not run by this runner.
    return "Coverage" == executorId && profile is VitestRunConfiguration
  }

  override fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): RunnerSettings {
    // CoverageRunnerData is returned here because updateCoverageView later casts
    // env.runnerSettings to it.
    return CoverageRunnerData()
  }

  @Throws(ExecutionException::class)
  override fun execute(environment: ExecutionEnvironment,
                       state: RunProfileState): Promise<RunContentDescriptor> {
    val listeningForCoverageConfig = Disposer.newDisposable(JSDisposable.getInstance(environment.project), "vitest")
    // Subscribing before NodeRunProgramRunner.execute means a config published early in the run is
    // already captured.
    val coverageConfigSupplier = Handler.getCoverageConfigSupplier(environment, listeningForCoverageConfig)
    // With a null descriptor or a null process handler, no coverage handling is attached.
    return NodeRunProgramRunner.execute(state, environment).onSuccess(Consumer { descriptor: RunContentDescriptor? ->
      if (descriptor != null) {
        Disposer.register(descriptor, listeningForCoverageConfig)
        val processHandler = descriptor.processHandler
        if (processHandler != null) {
          // The cast relies on canRun having admitted only VitestRunConfiguration, whose state is
          // a VitestRunProfileState; any other state type would throw here.
          Handler.doExecute(descriptor, state as VitestRunProfileState, environment, coverageConfigSupplier, processHandler,
                            NodeTargetRun.getTargetRun(processHandler))
        }
      }
    })
  }

  private object Handler {
    val LOG: Logger = logger<VitestCoverageProgramRunner>()

    fun getCoverageConfigSupplier(environment: ExecutionEnvironment, listeningForCoverageConfig: Disposable): Supplier<VitestCoverageConfig?> {
      // Holds the latest matching config; a later message overwrites an earlier one, and the
      // supplier returns null until one arrives.
      val coverageConfigRef = AtomicReference<VitestCoverageConfig?>()

      // Unwrapping lets the identity check below match the VitestRunConfiguration when the
      // environment holds a wrapping profile.
      val thisRunProfile = WrappingRunConfiguration.unwrapRunProfile(environment.runProfile)
      environment.project.messageBus.connect(listeningForCoverageConfig).subscribe(VitestConsoleProperties.COVERAGE_CONFIG_TOPIC, object : VitestCoverageConfigListener {
        override fun onVitestConfigReceived(configuration: VitestRunConfiguration, vitestCoverageConfig: VitestCoverageConfig) {
          // Identity comparison drops configs published by other Vitest runs that share the
          // project's message bus.
          if (configuration === thisRunProfile) {
            coverageConfigRef.set(vitestCoverageConfig)
          }
        }
      })
      return Supplier { coverageConfigRef.get() }
    }

    fun doExecute(descriptor: RunContentDescriptor,
                  state: VitestRunProfileState,
                  environment: ExecutionEnvironment,
                  coverageConfigSupplier: Supplier<VitestCoverageConfig?>,
                  processHandler: ProcessHandler,
                  targetRun: NodeTargetRun) {
      // Shared between the results listener and the tracker's condition lambda, so the tracker
      // only proceeds while no new testing pass is running.
      val testingRunning = AtomicBoolean(false)
      val consoleView = descriptor.executionConsole as SMTRunnerConsoleView
      val consoleProperties = consoleView.properties as VitestConsoleProperties
      val prevTestRunCoverageFileLastModified = AtomicLong(-1L)
      consoleView.getResultsViewer().addEventsListener(object : TestResultsViewer.EventsListener {
        override fun onTestingStarted(sender: TestResultsViewer) {
          testingRunning.set(true)
        }

        override fun onTestingFinished(sender: TestResultsViewer) {
          testingRunning.set(false)
          // Only after the process has ended, and only when the console output reported a missing
          // coverage provider package, does the handler return without an error notification.
          if (processHandler.isProcessTerminated) {
            // no coverage to report when the coverage provider package is missing
            val missingDependencies = consoleProperties.textModifier.foundMissingDependencies
            if (missingDependencies.contains("@vitest/coverage-c8") || missingDependencies.contains("@vitest/coverage-istanbul")) {
              return
            }
          }
          val coverageConfig = coverageConfigSupplier.get()
          // Null means no coverage config for this run came over the message bus, so no lcov.info
          // location is known.
          if (coverageConfig == null) {
            showError(environment.project, JavaScriptBundle.message("vitest.coverage.directory.not.found.notification.content"))
            LOG.warn("Cannot find coverageDirectory option from Vitest configuration")
            return
          }

          val coverageDirectory: Path
          try {
            // Vitest reports the directory in the target's path space; it is converted to a local
            // path before reading.
            coverageDirectory = getLocalCoverageDirectory(targetRun, coverageConfig.remoteCoverageDirectory)
          }
          catch (e: IOException) {
            showError(environment.project, JavaScriptBundle.message("vitest.coverage.cannot.find.lcov.info.notification.content", coverageConfig.remoteCoverageDirectory))
            LOG.warn("Cannot find coverageDirectory " + coverageConfig.remoteCoverageDirectory, e)
            return
          }

          val lcovFile = File(coverageDirectory.toFile(), "lcov.info")

          // Created anew for each finished pass and shared by the tracker callback, the
          // termination listener and the immediate check below, so only the first of them
          // processes this pass's report.
          val processedWithLcovFile = AtomicBoolean(false)
          // The checked disposable lives under the environment, so the callbacks can test whether
          // the environment was disposed.
          val checkedEnvironment = Disposer.newCheckedDisposable("environment")
          Disposer.register(environment, checkedEnvironment)
          val tracker = FileModificationsSettledDownTracker(lcovFile.toString(),
                                                            50,
                                                            150,
                                                            10,
                                                            300,
                                                            prevTestRunCoverageFileLastModified.get(),
                                                            {
                                                              // The tracker may proceed only while the project and
                                                              // the environment are alive and no later testing
                                                              // pass has started.
                                                              return@FileModificationsSettledDownTracker !environment.project.isDisposed && !checkedEnvironment.isDisposed && !testingRunning.get()
                                                            }) {
            // The timestamp is stored before processing, so the next pass's tracker starts from
            // this report's modification time.
            prevTestRunCoverageFileLastModified.set(lcovFile.lastModified())
            processWithLcovFile(environment, checkedEnvironment, lcovFile, processedWithLcovFile, state, targetRun)
          }
          // sanity check
          if (checkedEnvironment.isDisposed) {
            LOG.warn("Already disposed $environment")
            return
          }
          // The listener is parented to the environment and goes away with it. On termination it
          // forces processing even if writes never settled, then stops the tracker.
          processHandler.addProcessListener(object : ProcessAdapter() {
            override fun processTerminated(event: ProcessEvent) {
              processWithLcovFile(environment, checkedEnvironment, lcovFile, processedWithLcovFile, state, targetRun)
              tracker.stop()
            }
          }, environment)
          // Covers a process that had already terminated before the listener was added; the
          // listener would not report that earlier termination.
          if (processHandler.isProcessTerminated) {
            processWithLcovFile(environment, checkedEnvironment, lcovFile, processedWithLcovFile, state, targetRun)
            tracker.stop()
          }
        }
      })
    }

    @Throws(IOException::class)
    fun getLocalCoverageDirectory(targetRun: NodeTargetRun, targetCoverageDirectory: String): Path {
      try {
        val localCoverageDirectory = targetRun.convertTargetPathToLocalPath(targetCoverageDirectory)
        return Path.of(localCoverageDirectory)
      }
      catch (e: IllegalArgumentException) {
        throw IOException(e)
      }
      catch (e: InvalidPathException) {
        throw IOException(e)
      }
    }

    fun processWithLcovFile(env: ExecutionEnvironment,
                            checkedEnv: CheckedDisposable,
                            lcovFile: File,
                            processed: AtomicBoolean,
                            vitestState: VitestRunProfileState,
                            targetRun: NodeTargetRun) {
      // compareAndSet runs first, so the flag is set even when the environment is disposed. For
      // example, if the tracker fires and the process then ends, the second call sees true and
      // does nothing.
      if (processed.compareAndSet(false, true) && !checkedEnv.isDisposed) {
        updateCoverageView(env, lcovFile, vitestState, targetRun)
      }
    }

    private fun updateCoverageView(env: ExecutionEnvironment,
                                   lcovFile: File,
                                   vitestState: VitestRunProfileState,
                                   targetRun: NodeTargetRun) {
      // The suite is reset before the new report replaces the configuration's coverage file.
      CoverageHelper.resetCoverageSuit(vitestState.configuration)
      val copied = copyFile(lcovFile, vitestState.configuration)
      if (copied) {
        // The shared VitestCoverageRunner instance gets the working directory and target run
        // before processGatheredCoverage, so both are already set when coverage data is processed.
        with (VitestCoverageRunner.findInstance()) {
          workingDirectory = vitestState.settings.workingDir
          this.targetRun = targetRun
        }
        CoverageDataManager.getInstance(env.project).processGatheredCoverage(vitestState.configuration,
                                                                             env.runnerSettings as CoverageRunnerData)
      }
    }

    private fun copyFile(lcovFile: File, configuration: VitestRunConfiguration): Boolean {
      // Without a coverage file path there is nowhere to copy to; this case only logs a warning
      // and shows no notification.
      val coveragePath = CoverageEnabledConfiguration.getOrCreate(configuration).getCoverageFilePath()
      if (coveragePath == null) {
        LOG.warn("CoverageEnabledConfiguration.coverageFilePath is null")
        return false
      }
      val project = configuration.project
      // A missing lcov.info, such as one never written or written elsewhere, shows the user an
      // error and skips coverage processing.
      if (!lcovFile.isFile()) {
        showError(project, JavaScriptBundle.message("vitest.coverage.cannot.find.lcov.info.notification.content", lcovFile.absolutePath))
        LOG.warn("Cannot find Vitest coverage: " + lcovFile.getAbsolutePath())
        return false
      }
      try {
        // The report is copied into the configuration's coverage file, and CoverageDataManager
        // then reads it from there.
        FileUtil.copy(lcovFile, File(coveragePath))
        return true
      }
      catch (e: IOException) {
        showError(project, JavaScriptBundle.message("vitest.coverage.cannot.copy.lcov.info.notification.content"))
        LOG.error("Cannot copy " + lcovFile.getAbsolutePath() + " to " + coveragePath, e)
        return false
      }
    }

    /**
     * Every coverage error uses the same notification title and only the content varies.
     */
    fun showError(project: Project, content: String) {
      VitestUtil.notify(project, JavaScriptBundle.message("vitest.coverage.notification.title"), content, NotificationType.ERROR)
    }
  }

  companion object {
    private const val RUNNER_ID = "VitestCoverageProgramRunner"
  }
}
