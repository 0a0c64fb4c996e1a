/*
 * Runs one compose deployment as a coroutine body. It creates a TTY pipe with the cursor hidden
 * and a deploying runtime around it, runs a step on the EDT with that runtime, clears the screen,
 * and reports the start to the callback. It then awaits doDeploy and reports either a failed
 * runtime or a ComposeDeploymentRuntime.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.runtimes.ComposeDeploymentRuntime
import com.intellij.docker.runtimes.DockerFailedRuntime
import com.intellij.openapi.application.EDT
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DockerComposeDeployerDeployAsyncClosure(
    private val deployer: DockerComposeDeployer,
    private val callback: DockerDeployerCallback<in ComposeDeploymentRuntime>,
    private val enableBuildKit: Boolean,
    private val displayName: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val loggingPipe = DockerTerminalPipe.WithTty().setShowCursor(false)

        val project = deployer.deployInfo.task.project
        val deployingRuntime = DockerComposeDeployingRuntime(
            loggingPipe,
            deployer,
            project
        )

        // The EDT step completes before the screen is cleared and onStarted is called.
        withContext(Dispatchers.EDT, DockerComposeDeployerDeployAsyncClosure1x1(deployingRuntime))

        loggingPipe.clearScreen()

        callback.onStarted(deployingRuntime)

        // Any throwable from doDeploy lands in onFailure. The failed runtime receives the
        // throwable's cause when there is one, or else the throwable itself. It also receives a
        // closure that captures the deployer, callback, display name and BuildKit flag.
        val status = runCatching { deployer.doDeploy(enableBuildKit, loggingPipe) }

        status.onFailure {
            callback.onError(
                DockerFailedRuntime(
                    deployer.context,
                    deployingRuntime,
                    deployer.deployInfo.task,
                    it.cause ?: it,
                    DockerComposeDeployerDeployAsyncClosure1x3x1(
                        deployer,
                        callback,
                        displayName,
                        enableBuildKit
                    )
                )
            )
        }.onSuccess {
            // The finished runtime wraps the same deployer and deploying runtime that onStarted
            // received.
            callback.onFinished(
                ComposeDeploymentRuntime(
                    deployer.context,
                    deployer,
                    deployingRuntime,
                    deployer.deployInfo.task.project,
                )
            )
        }
    }
}
