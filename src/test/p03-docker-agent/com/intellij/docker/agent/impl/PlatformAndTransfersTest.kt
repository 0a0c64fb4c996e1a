/*
 * Covers Platform.parse, which turns loose os/arch/variant strings into a canonical form, and
 * CreateContainerCmdValueTransfers.createMergeForDeploy, which merges a deployment config and a
 * CLI-parsed command into a target command. mergeWithPriority takes the config wrapped in
 * DockerAgentContainerConfigImpl first, the CLI command second and an empty
 * CreateContainerCmdConfig last as the target. The lambda given to createMergeForDeploy rewrites
 * host paths before binds are built.
 */
package com.intellij.docker.agent.impl

import com.github.dockerjava.api.model.AccessMode
import com.github.dockerjava.api.model.Bind
import com.github.dockerjava.api.model.ExposedPort
import com.github.dockerjava.api.model.Volume
import com.github.dockerjava.api.model.VolumesFrom
import com.intellij.docker.agent.DockerAgentDeploymentConfig
import com.intellij.docker.agent.settings.DockerEnvVar
import com.intellij.docker.agent.settings.DockerEnvVarImpl
import com.intellij.docker.agent.settings.DockerLabel
import com.intellij.docker.agent.settings.DockerLabelImpl
import com.intellij.docker.agent.settings.DockerPortBinding
import com.intellij.docker.agent.settings.DockerPortBindingImpl
import com.intellij.docker.agent.settings.DockerVolumeBinding
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl
import com.intellij.docker.agent.settings.DockerVolumesFrom
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class PlatformAndTransfersTest {
  @Test
  fun `platform specifiers are normalized`() {
    // An architecture alone implies linux, and aarch64 is read as arm64.
    assertEquals("linux/arm64", Platform.parse("aarch64").toString())
    // OS names are case-insensitive, so macOS becomes darwin, and x86_64 becomes amd64.
    assertEquals("darwin/amd64", Platform.parse("macOS/x86_64").toString())
    // A bare variant number gets a v prefix.
    assertEquals("linux/arm/v6", Platform.parse("linux/arm/6").toString())
    // The v8 variant is left out for arm64.
    assertEquals("linux/arm64", Platform.parse("linux/arm64/v8").toString())
    // Unknown names and empty segments are rejected with IllegalArgumentException.
    assertThrows<IllegalArgumentException> { Platform.parse("toaster") }
    assertThrows<IllegalArgumentException> { Platform.parse("linux//arm64") }
  }

  @Test
  fun `deployment settings are merged over the command, config first`() {
    val config = object : DockerAgentDeploymentConfig {
      override fun getEnvVars(): Array<DockerEnvVar> = arrayOf(DockerEnvVarImpl("A", "2"))
      override fun getLabels(): Array<DockerLabel> = arrayOf(DockerLabelImpl("k", "v"))
      override fun getPortBindings(): Array<DockerPortBinding> = arrayOf(DockerPortBindingImpl.fromString("127.0.0.1:8080:80"))
      override fun getVolumeBindings(): Array<DockerVolumeBinding> = arrayOf(DockerVolumeBindingImpl().apply {
        hostPath = "\$PROJECT_DIR\$/src"; containerPath = "/app"; isReadOnly = true
      })
      override fun getUser(): String = "app"
    }
    // The CLI side sets a different env key, another user and its own label, so each field shows
    // how the two sources combine.
    val fromCli = CreateContainerCmdConfig().withEnv("B=1").withUser("root").withLabels(mapOf("x" to "y"))
    val target = CreateContainerCmdConfig()
    CreateContainerCmdValueTransfers.createMergeForDeploy { it.replace("\$PROJECT_DIR\$", "/home/me/project") }
      .mergeWithPriority(DockerAgentContainerConfigImpl(config, null), fromCli, target)
    // Lists are joined with the CLI values first and the config values after them.
    assertEquals(listOf("B=1", "A=2"), target.env!!.toList())
    // For a single value the config wins: app replaces root.
    assertEquals("app", target.user)
    // The label maps are merged, so keys from both sources appear.
    assertEquals(mapOf("x" to "y", "k" to "v"), target.labels)
    // The path mapper replaces $PROJECT_DIR$ before the bind is built, and the read-only flag
    // turns into AccessMode.ro.
    assertEquals(listOf(Bind("/home/me/project/src", Volume("/app"), AccessMode.ro)), target.hostConfig!!.binds!!.toList())
    // The config's port string is parsed into host IP, host port and container port, keyed by TCP
    // port 80.
    assertEquals("8080", target.hostConfig!!.portBindings!!.bindings[ExposedPort.tcp(80)]!!.single().hostPortSpec)
  }

  @Test
  fun `a read-only volumes-from entry is created read-only`() {
    val config = object : DockerAgentDeploymentConfig {
      override fun getVolumesFrom(): Array<DockerVolumesFrom> = arrayOf(object : DockerVolumesFrom {
        override fun getContainerId() = "data"
        override fun isReadOnly() = true
      })
    }
    val target = CreateContainerCmdConfig()
    CreateContainerCmdValueTransfers.createMergeForDeploy { it }
      .mergeWithPriority(DockerAgentContainerConfigImpl(config, null), CreateContainerCmdConfig(), target)
    // The read-only flag of the volumes-from entry becomes AccessMode.ro.
    assertEquals(listOf(VolumesFrom("data", AccessMode.ro)), target.hostConfig!!.volumesFrom!!.toList())
  }
}
