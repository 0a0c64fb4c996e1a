/*
 * Builds one Docker Compose service without starting it, then introspects it for a language
 * runtime, and prints every stage's output to a console inside the wizard. `_init` clears the
 * model's introspection config and shows a spinner. It then runs the build on a pool thread and,
 * once the build succeeds, starts introspection. When introspection settles,
 * `finalizeIntrospection` returns to the UI thread and marks the step complete. Both stages print
 * to the lateinit `console` field, which `createMainPanel` assigns.
 */
package com.intellij.docker.remote.compose.target.configuration.wizard

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.util.runAsync
import com.intellij.docker.cli.CliExecutor
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.docker.compose.cli.DockerComposeCliUtil.withEnvironmentVariablesData
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.remote.compose.target.configuration.wizard.DockerComposeTargetWizardModel.Companion.getDockerRuntime
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.target.LanguageRuntimeConfiguration
import com.intellij.execution.target.runtimeType
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.logger
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.text.nullize
import java.awt.BorderLayout
import java.nio.file.Paths
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import javax.swing.JComponent
import javax.swing.JPanel

internal class DockerComposeTargetBuildStep(model: DockerComposeTargetWizardModel)
  : DockerComposeTargetStepBase(model) {

  /**
   * Read by `isComplete`. It is cleared on every `_init`, so coming back to this step needs a
   * fresh build and introspection before the wizard can advance.
   */
  private var introspectionFinished = false

  override fun _init() {
    super._init()
    introspectionFinished = false

    model.resetLanguageConfigForIntrospection()
    setSpinningVisible(true)
    // Captured on the calling thread so the later completion callback runs under the wizard's
    // modality, not under whatever thread finishes the futures.
    val initialModalityState = ModalityState.current()
    doBuildDockerComposeService()
      .thenAccept {
        doIntrospectDockerComposeService()
          .handle { _, t ->
            if (null != t) LOG.error(t)
            // Errors from introspection are only logged. The step is finalized either way, so the
            // user can still move on.
            finalizeIntrospection(initialModalityState)
          }
      }
      .exceptionally {
        // Reached when the build future fails, or when the `thenAccept` lambda throws
        // synchronously. The spinner stops, but `introspectionFinished` stays false, so the step
        // remains incomplete.
        setSpinningVisible(false)
        // The failure may arrive wrapped in `CompletionException`. Unwrapping it lets the check
        // below log `IllegalStateException`, such as a blank service name, as an error, while
        // other failures like daemon connection problems are only warnings.
        val error = (it as? CompletionException)?.cause ?: it
        if (error is IllegalStateException) {
          LOG.error(error)
        }
        else {
          LOG.warn(error)
        }
        null
      }
  }

  private fun doBuildDockerComposeService(): CompletableFuture<Void> {
    val executor = AppExecutorUtil.getAppExecutorService()
    return runAsync(executor) {
      // A null or blank service name fails the future before anything is printed or executed.
      if (model.subject.serviceName.isNullOrBlank()) {
        throw IllegalStateException("Compose service name must be specified but it is null or blank")
      }
      console.print(DockerBundle.message("DockerTargetTerminalStepBase.status.connecting.to.docker.daemon") + "\n", ConsoleViewContentType.SYSTEM_OUTPUT)

      val dockerRuntime = try {
        model.getDockerRuntime()
      }
      catch (e: Throwable) {
        // Only used to name the daemon in the message. `nullize` turns an empty `apiUrl` into
        // null, which falls back to the generic message.
        val serverUrl = (model.subject.dockerServer?.configuration as DockerCloudConfiguration?)?.apiUrl?.nullize()
        val message =
          (serverUrl?.let { DockerBundle.message("DockerTargetTerminalStepBase.error.cannot.connect.to.daemon.at.0", it) } ?: DockerBundle.message(
            "DockerTargetTerminalStepBase.error.cannot.connect.to.daemon"))
        console.print((message + "\n"), ConsoleViewContentType.ERROR_OUTPUT)
        // Rethrown so the future fails and the `exceptionally` branch in `_init` handles it.
        throw e // rethrow
      }
      val serviceName = model.subject.serviceName ?: throw IllegalStateException("Service name must be specified")
      // An `up` command limited to this one service, with `withNoStart(true)`, so the service is
      // built and created but not run.
      val composeUpCommand = DockerComposeCliUtil.buildUpCommand(dockerRuntime.account)
        .withEnvironmentVariablesData(model.subject.envsData)
        .withFiles(model.subject.configurationFiles.map { Paths.get(it) })
        .withServices(serviceName)
        .withProjectName(model.subject.projectName)
        .withNoStart(true)

      console.print("Building Compose service ${serviceName}...\n", ConsoleViewContentType.SYSTEM_OUTPUT)

      val cli = DockerComposeCliUtil.composeOrDockerIfV2(model.getDockerRuntime().agent.cliFacade)
      cli.putUserData(CliExecutor.PROJECT_KEY, model.project)

      val cliCommand = DockerComposeCliUtil.buildCommandLine(composeUpCommand)
      // `await` holds this pool thread until the process exits, so the returned future completes
      // only after the build ends. The exit code only picks the console style: 0 prints as system
      // output, anything else as error output.
      cli.execAsync(cliCommand,
                    stdoutListener = { console.print(it, ConsoleViewContentType.NORMAL_OUTPUT) },
                    stderrListener = { console.print(it, ConsoleViewContentType.NORMAL_OUTPUT) },
                    exitListener = {
                      console.print("${cliCommand.commandLineString}\nFinished with exit code $it\n",
                                    (if (it == 0) ConsoleViewContentType.SYSTEM_OUTPUT else ConsoleViewContentType.ERROR_OUTPUT))
                    }).await()
    }
  }

  private fun doIntrospectDockerComposeService(): CompletableFuture<LanguageRuntimeConfiguration?> {

    // Each missing piece (no config, no runtime type, no introspector) returns an
    // already-completed future holding the unchanged config, possibly null. In that case `_init`
    // finalizes right away.
    val languageConfig = model.languageConfigForIntrospection
    val withoutIntrospection = CompletableFuture.completedFuture(languageConfig)
    if (languageConfig == null) return withoutIntrospection
    val runtimeType = languageConfig.runtimeType
    if (runtimeType == null) return withoutIntrospection
    val introspector = runtimeType.createIntrospector(languageConfig)
    if (introspector == null) return withoutIntrospection
    val introspectable = DockerComposeIntrospectable(model.getDockerRuntime(), model.subject, console, model.project)

    return introspector.introspect(introspectable)
  }

  override fun createMainPanel(): JComponent {
    console = ConsoleViewImpl(model.project, true)

    val panel = JPanel(BorderLayout())
    panel.add(console.component, BorderLayout.CENTER)
    return panel
  }

  override fun getPreferredFocusedComponent(): JComponent {
    return console.component
  }

  override fun getStepId(): Any {
    return ID
  }


  override fun getNextStepId(): Any {
    // A custom tool configuration routes to the custom tool step. Everything else goes to the
    // language step.
    return when {
      model.isCustomToolConfiguration -> {
        DockerComposeConfigureCustomToolStep.ID
      }
      else -> DockerComposeConfigureLanguageStep.ID
    }
  }

  override fun getPreviousStepId(): Any {
    return DockerComposeTargetMainStep.ID
  }

  override fun isComplete(): Boolean {
    return introspectionFinished
  }

  override fun doCommit(commitType: AbstractWizardStepEx.CommitType?) {
  }

  private fun finalizeIntrospection(modalityState: ModalityState) {
    // Futures complete off the UI thread, so the spinner, the flag and the state change are
    // applied on the event thread. `fireStateChanged` lets the wizard re-check `isComplete`.
    ApplicationManager.getApplication().invokeLater(
      {
        setSpinningVisible(false)
        introspectionFinished = true
        fireStateChanged()
      },
      modalityState)
  }


  private lateinit var console: ConsoleViewImpl

  companion object {
    @JvmStatic
    val ID: Any = DockerComposeTargetBuildStep::class.java
    private val LOG = logger<DockerComposeTargetBuildStep>()
  }
}
