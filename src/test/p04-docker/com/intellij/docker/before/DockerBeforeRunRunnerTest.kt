/*
 * Runs Docker image deployments through the runner registered as "DeployToServer:Docker" with
 * before-run mode switched on, and checks the exit code the run ends with. runBeforeRun creates a
 * configuration for the test server, lets the caller edit its deployment settings, starts it, and
 * waits on the process handler of the single run content descriptor. The two tests differ only in
 * whether the image can be started.
 */
package com.intellij.docker.before

import com.intellij.docker.EngineConnectionTestBase
import com.github.dockerjava.core.DefaultDockerClientConfig
import com.github.dockerjava.core.DockerClientImpl
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerRunConfigurationCreator
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerImageDeploymentSourceType
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** A Docker run configuration whose deployment goes before the run: the registered runner ends the run with the deployment's outcome. */
class DockerBeforeRunRunnerTest : EngineConnectionTestBase() {
  /** Runs an image configuration through the registered runner as a before-run deployment; the exit code of its run. */
  private fun runBeforeRun(apply: (DockerDeploymentConfiguration) -> Unit): Int? {
    val creator = DockerRunConfigurationCreator(project)
    // The image source type is given no file (null) and uses the base class's server.
    val settings = creator.createConfiguration(DockerImageDeploymentSourceType.getInstance(), null, server)
    // wrapIfDocker returns null for a configuration that is not a Docker one, and the !! turns
    // that into an immediate failure. applyToConfig hands the deployment configuration to the
    // caller's lambda.
    DockerRunConfig.Wrapper.wrapIfDocker(settings)!!.applyToConfig(apply)
    val runner = ProgramRunner.findRunnerById("DeployToServer:Docker")!!
    // This guards against the run executor being refused for this configuration before anything is
    // started.
    assertTrue(runner.canRun(DefaultRunExecutor.EXECUTOR_ID, settings.configuration))

    val environment = ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, project, settings.configuration)
    // This is called before execute so that the environment is already marked for before-run
    // handling when the runner receives it.
    DockerBeforeRunEnabler.enable(environment)
    runner.execute(environment)
    // single() expects exactly one descriptor in the project's run content, so no other run may be
    // open in this project.
    val handler = RunContentManager.getInstance(project).getAllDescriptors().single().processHandler!!
    // waitFor returns false if the process has not ended within 30 s, which fails the test instead
    // of leaving it hanging.
    assertTrue(handler.waitFor(30_000))
    return handler.exitCode
  }

  @Test
  fun `a before-run deployment whose container runs ends the run with exit code 0`() {
    // The image is pulled beforehand so the deployment has something to start. awaitCompletion
    // blocks until the pull has ended.
    DockerClientImpl.getInstance(DefaultDockerClientConfig.createDefaultConfigBuilder().build(), engine)
      .pullImageCmd("nginx").withTag("latest").start().awaitCompletion()
    assertEquals(0, runBeforeRun {
      it.theOnlyImageTag = "nginx:latest"
      it.containerName = "deployed"
    })
  }

  @Test
  fun `a before-run deployment that fails ends the run with exit code 1`() {
    assertEquals(1, runBeforeRun {
      it.theOnlyImageTag = "missing:latest"
      // With PullImage.NEVER the missing tag is never fetched, so the deployment fails and the run
      // ends with 1.
      it.pullImage = DockerAgentDeploymentConfig.PullImage.NEVER
    })
  }
}
