/*
 * Runs one Docker deployment from start to finish and reports each stage to a callback. It builds
 * the agent deployment from the deployer's config and opens a TTY pipe. A deploying runtime
 * wrapping that pipe is handed to `onStarted` before any work begins. The deployment then runs
 * with its output routed into the pipe. The pipe is closed before the outcome is reported:
 * `onError` gets a failed runtime that can retry, and `onFinished` gets an image or container
 * runtime, each carrying the deploying runtime and a redeploy closure built from the same four
 * arguments.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.DockerAgentPathMapperImpl
import com.intellij.docker.agent.DockerAgentApplication
import com.intellij.docker.agent.DockerAgentDeployment
import com.intellij.docker.agent.progress.TtySink
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerDeployedContainerRuntime
import com.intellij.docker.runtimes.DockerDeployedImageRuntime
import com.intellij.docker.runtimes.DockerFailedRuntime
import com.intellij.docker.runtimes.DockerPhysicalRuntime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Holds everything a retry or redeploy needs, so the closures below can rebuild an identical
 * lambda.
 */
internal class DeployAsyncLambda(private val deployer: DockerContainerOrImageDeployer,
                                 private val callback: DockerDeployerCallback<in DockerPhysicalRuntime<*>>,
                                 private val displayName: String,
                                 private val enableBuildKit: Boolean) {
  suspend operator fun invoke(scope: CoroutineScope) {
    val deployConfig = deployer.createDeploymentConfig()
    val agentDeployment: DockerAgentDeployment = deployer.context.agent.createDeployment(deployConfig,
                                                                                         DockerAgentPathMapperImpl(deployer.task.project,
                                                                                                                   deployer.context.serverConfiguration))

    val deployTerminalPipe = DockerTerminalPipe.WithTty()
    // Created before the deployment runs so the callback can show live output; every resulting
    // runtime keeps it as `deployingRuntime`.
    val runtime = DockerContainerOrImageDeployerDeployAsyncDeployingRuntimeClosure1x1(deployTerminalPipe, deployer, scope, deployer.task.project)
    callback.onStarted(runtime)
    val deployTerminalTtySink: TtySink = deployTerminalPipe.asTtySink()
    deployTerminalTtySink.coloredTtyPrintln(DockerBundle.message("DockerAgentDeploymentImpl.deploying", displayName), TtySink.Colors.BLUE)
    // `runCatching` catches every throwable, including cancellation, so a cancelled or failed
    // deploy is reported through the callback instead of escaping `invoke`.
    val containerUpdateResult: kotlin.Result<DockerAgentApplication.ContainerUpdateResult> = kotlin.runCatching {
      // The `DeployTtyPrinter` context element lets the deployment code write its progress into
      // the same pipe.
      withContext(DockerAgentDeployment.DeployTtyPrinter(deployTerminalPipe)) {
        DockerContainerOrImageDeployerDeployAsyncClosure1x1x1(agentDeployment, deployer, deployConfig, enableBuildKit)(this)
      }
    }

    containerUpdateResult.exceptionOrNull()?.let { e ->
      val errorMessage = if (e is CancellationException) DockerBundle.message("DockerAgentDeploymentImpl.interrupted.by.user")
      else e.message?.replace("\r", "")?.replace("\n", "\r\n") ?: "Unknown error"
      deployTerminalTtySink.coloredTtyPrint(DockerBundle.message("DockerAgentDeploymentImpl.failed.to.deploy", displayName,
                                                                 errorMessage), TtySink.Colors.RED)
      deployTerminalPipe.close()
      // Reports the wrapped cause when there is one; the last argument lets the failed runtime run
      // the deployment again.
      callback.onError(DockerFailedRuntime(deployer.context, runtime, deployer.task, e.cause ?: e,
                                           DockerContainerOrImageDeployerDeployAsyncClosure1x2x1(deployer, callback, displayName, enableBuildKit)))
    }

    containerUpdateResult.onSuccess { st ->
      deployTerminalTtySink.coloredTtyPrintln(DockerBundle.message("DockerAgentDeploymentImpl.deployed.successfully", displayName),
                                              TtySink.Colors.GREEN)
      deployTerminalPipe.close()
      val newContainer = st.createdAgentContainer
      // No created container means only an image was produced, for example in a build-only deploy.
      if (newContainer == null) {
        // Throws if the result carries neither a container nor an image; this happens outside
        // `runCatching`, so it propagates out of `invoke` after the pipe is already closed.
        val image = checkNotNull(st.agentImage) { "deploy reported success without created container nor image" }
        val deployedImageRuntime: DockerPhysicalRuntime<*> = DockerDeployedImageRuntime(
          context = deployer.context,
          project = deployer.task.project,
          deployingRuntime = runtime,
          agentImage = image,
          deployer = deployer,
          redeploy = DockerContainerOrImageDeployerDeployAsyncRuntimeClosure1x3x1(deployer, callback, displayName, enableBuildKit)
        )
        callback.onFinished(deployedImageRuntime)
      }
      else {
        val deployedContainerRuntime: DockerPhysicalRuntime<*> = DockerDeployedContainerRuntime(
          context = deployer.context,
          project = deployer.task.project,
          deployingRuntime = runtime,
          agentContainer = newContainer,
          deployer = deployer,
          redeploy = DockerContainerOrImageDeployerDeployAsyncRuntimeClosure1x3x2(deployer, callback, displayName, enableBuildKit))
        callback.onFinished(deployedContainerRuntime)
      }
    }
  }
}
