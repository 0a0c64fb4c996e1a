/*
 * Runs on the EDT from doDeploy's catch block when the compose process could not be created. It
 * passes that cause to the compose CLI failure notification for the task's project. The cast
 * relies on the caller having already checked the cause's type.
 */
package com.intellij.docker.runtimes.deploy

import com.intellij.docker.agent.ApiTaskException
import com.intellij.docker.compose.cli.DockerComposeCliUtil
import com.intellij.execution.process.ProcessNotCreatedException
import kotlinx.coroutines.CoroutineScope

internal class DockerComposeDeployerDoDeployClosure3(
    private val deployer: DockerComposeDeployer,
    private val e: ApiTaskException
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val project = deployer.deployInfo.task.project
        val processNotCreatedException = (e.cause as ProcessNotCreatedException)
        DockerComposeCliUtil.notifyDockerComposeExecutionFailed(project, processNotCreatedException)
    }

}
