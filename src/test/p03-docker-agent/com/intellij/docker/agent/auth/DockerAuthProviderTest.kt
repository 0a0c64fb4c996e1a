/*
 * Checks how DockerAuthProvider.Default and DockerClientConfigWithCustomAuth find registry
 * credentials, in a config.json in a temporary folder and through credential helper programs.
 * Helpers are shell scripts named docker-credential-<name> in a temporary bin folder. The facade's
 * general runs any command by that name from bin, so the provider reaches these fake helpers.
 */
package com.intellij.docker.agent.auth

import com.github.dockerjava.core.DefaultDockerClientConfig
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.cli.CliExecutor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files
import java.util.Base64

class DockerAuthProviderTest {
  private val bin: File = Files.createTempDirectory("bin").toFile()
  private val configDir: File = Files.createTempDirectory("docker-config").toFile()

  private val facade = object : DockerCliFacade {
    override fun docker(exePath: String?): DockerCli = object : CliExecutor(exePath ?: "docker"), DockerCli {}
    override fun general(exePath: String): Cli = CliExecutor(File(bin, exePath).path)
  }

  /**
   * Writes an executable helper script. Its list argument prints a host map, and any other call
   * reads the host from standard input and prints credentials naming it as ServerURL.
   */
  private fun helper(name: String, body: String) = File(bin, "docker-credential-$name").apply {
    writeText("#!/bin/sh\n$body\n")
    setExecutable(true)
  }

  @Test
  fun `credentials come from the host's helper, else from the store`() {
    // credHelpers ties one registry to its own helper, and credsStore names the helper used for
    // other hosts.
    File(configDir, "config.json").writeText("""{"credHelpers": {"registry.example.com": "team"}, "credsStore": "desktop"}""")
    helper("team", """
      if [ "${'$'}1" = "list" ]; then echo '{}'; exit 0; fi
      read host; echo "{\"ServerURL\":\"${'$'}host\",\"Username\":\"alice\",\"Secret\":\"s3cret\"}"
    """.trimIndent())
    helper("desktop", """
      if [ "${'$'}1" = "list" ]; then echo '{"https://index.docker.io/v1/":"bob"}'; exit 0; fi
      read host; echo "{\"ServerURL\":\"${'$'}host\",\"Username\":\"<token>\",\"Secret\":\"tok\"}"
    """.trimIndent())
    val provider = DockerAuthProvider.Default(facade, configDir.path)

    // registry.example.com has its own helper, so the team script's user name and secret become
    // the username and password.
    val team = provider.getAuthConfig("registry.example.com")!!
    assertEquals("alice", team.username)
    assertEquals("s3cret", team.password)
    assertEquals("registry.example.com", team.registryAddress)
    // The store helper answers with the user name <token>, so the secret is kept as an identity
    // token and no password is set.
    val hub = provider.getAuthConfig("https://index.docker.io/v1/")!!
    assertEquals("tok", hub.identitytoken)
    assertNull(hub.password)
    // The listed hosts match the store helper's list output, and the team helper's list prints an
    // empty map.
    assertEquals(listOf("https://index.docker.io/v1/"), provider.listAllSupportedHosts())
  }

  @Test
  fun `no config, a blank host or a broken helper give no credentials`() {
    // No config.json exists yet at this point, so no helper is consulted and no credentials come
    // back.
    assertNull(DockerAuthProvider.Default(facade, configDir.path).getAuthConfig("x.io"))
    File(configDir, "config.json").writeText("""{"credsStore": "broken"}""")
    helper("broken", "echo 'not json'")
    val provider = DockerAuthProvider.Default(facade, configDir.path)
    // A blank host gives null. So does a helper whose output is not JSON, rather than an error.
    assertNull(provider.getAuthConfig(""))
    assertNull(provider.getAuthConfig("x.io"))
  }

  @Test
  fun `the client config takes a helper's credentials first, else the config file's auths`() {
    val auth = Base64.getEncoder().encodeToString("carol:pw".toByteArray())
    File(configDir, "config.json").writeText("""{"auths": {"registry.example.com": {"auth": "$auth"}}, "credHelpers": {"team.io": "team"}}""")
    helper("team", """
      read host; echo "{\"ServerURL\":\"${'$'}host\",\"Username\":\"alice\",\"Secret\":\"s\"}"
    """.trimIndent())
    // The creator receives a config folder path and builds a provider with the fake facade. The
    // wrapped docker-java config reads the same folder.
    val config = DockerClientConfigWithCustomAuth(DockerAuthProvider.Creator { DockerAuthProvider.Default(facade, it) },
                                                  DefaultDockerClientConfig.createDefaultConfigBuilder().withDockerConfig(configDir.path).build())
    // The registry part of team.io/app:1 has a helper, and the helper's answer is used.
    assertEquals("alice", config.effectiveAuthConfig("team.io/app:1")!!.username)
    // registry.example.com has no helper here, so the auths entry is used, its auth value split
    // into user name and password.
    val fromFile = config.effectiveAuthConfig("registry.example.com/app:1")!!
    assertEquals("carol" to "pw", fromFile.username to fromFile.password)
  }
}
