/*
 * Reads a devcontainer.json written with comments, trailing commas, unquoted keys and single
 * quotes through DevcontainerJsonModel.fromString. The test then checks how its fields are
 * normalized and how the model turns into a Docker deployment config or a compose override file.
 * fromString keeps ${...} variables as written, and ModelNormalizer replaces them using the local
 * and container workspace folders and the environment map it is given. The second test runs under
 * runBlocking and feeds parsed models to toDeploymentConfig and createTempOverrideFile.
 */
package com.intellij.docker.agent.devcontainers

import com.intellij.docker.agent.DockerAgentSourceType
import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.agent.impl.toValidDockerRepoTag
import com.intellij.docker.agent.settings.DockerMount
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files
import kotlin.io.path.readText

class DevcontainerModelTest {
  /**
   * Each ${'$'} template puts a literal dollar sign into the raw string, so the JSON holds
   * ${containerWorkspaceFolder}-style variables for the normalizer to replace.
   */
  private val jsonc = """
    // a devcontainer.json with comments and trailing commas
    {
      name: 'Demo App',
      build: { dockerfile: "Dockerfile", args: { VERSION: "1" }, },
      appPort: 3000,
      runArgs: ["-p", "12345:12345", "--cap-add=SYS_PTRACE"],
      containerEnv: { HOME_DIR: "${'$'}{containerWorkspaceFolder}", LOCAL: "${'$'}{localEnv:LANG_X:en}" },
      mounts: ["source=cache,target=/cache,type=volume", { type: "bind", source: "${'$'}{localWorkspaceFolder}/.m2", target: "/root/.m2" }],
      postCreateCommand: "make setup",
      postStartCommand: { server: ["npm", "start"], watch: "npm run watch" },
      shutdownAction: "stopContainer",
      features: { "ghcr.io/devcontainers/features/go:1": { version: "1.22" }, "node": {} },
    }
  """.trimIndent()

  @Test
  fun `devcontainer json is read and normalized`() {
    val model = DevcontainerJsonModel.fromString(jsonc)
    assertEquals("Demo App", model.name)
    // A numeric appPort is kept as a list of strings, here ["3000"].
    assertEquals(listOf("3000"), model.appPort)
    // Mounts in key=value string form and in object form both become DockerMount, and variables in
    // their sources are left as written.
    assertEquals(listOf(DockerMount("volume", "cache", "/cache"), DockerMount("bind", "\${localWorkspaceFolder}/.m2", "/root/.m2")), model.mounts)
    // A single command string is marked to run through a shell.
    assertEquals(listOf(true), model.postCreateCommand!!.commands.map { it.useShell })
    // In the object form each named entry becomes its own command: an array keeps separate
    // arguments and a string stays one item. The commands are compared as a set, so their order is
    // not checked.
    assertEquals(setOf(listOf("npm", "start"), listOf("npm run watch")), model.postStartCommand!!.commands.map { it.command }.toSet())
    // A short id such as node expands to a full reference ending in /latest. toString writes the
    // tag after a slash, and replace turns /1 back into :1 so the first reference can be compared
    // in its written form.
    assertEquals(listOf("ghcr.io/devcontainers/features/go:1", "ghcr.io/devcontainers/features/node/latest"),
                 model.featureSet!!.features.map { it.ref.toString().replace("/1", ":1") })

    // The normalizer maps ${localWorkspaceFolder} to /home/me/app and ${containerWorkspaceFolder}
    // to /workspaces/app.
    val normalized = DevcontainerJsonModel.ModelNormalizer("dc1", emptyMap(), File("/home/me/app"), File("/workspaces/app")).normalizeModel(model)
    assertEquals("/workspaces/app", normalized.containerEnv!!["HOME_DIR"])
    // ${localEnv:LANG_X:en} falls back to its default en because the environment map passed in is
    // empty.
    assertEquals("en", normalized.containerEnv!!["LOCAL"])
    assertEquals("/home/me/app/.m2", normalized.mounts!![1].source)
  }

  @Test
  fun `the model becomes a deployment and a compose override`() = runBlocking {
    val contextDir = Files.createTempDirectory("ctx").toFile()
    File(contextDir, "Dockerfile").writeText("FROM alpine\n")
    val model = DevcontainerJsonModel.fromString(jsonc)
    // The model has a build section with a Dockerfile, and the Dockerfile is written into
    // contextDir before the call, so the config is built from a file source.
    val config = model.toDeploymentConfig(false, "dc1", mapOf("owner" to "me"), contextDir)
    assertEquals(DockerAgentSourceType.FILE.name, config.sourceType())
    // The tag is derived from the name: Demo App is lowercased with spaces turned into dashes,
    // then given the jb-devcontainer- prefix and the latest tag.
    assertEquals(listOf("jb-devcontainer-demo-app:latest"), config.imageTags!!.toList())
    // 12345 is taken by the run options, so the backend goes to the next free port
    val labels = config.labels!!.associate { it.key to it.value }
    assertEquals("12346", labels["com.intellij.devcontainer.backend.port"])
    assertEquals("stopContainer", labels["com.intellij.devcontainer.shutdown.action"])
    assertEquals("me", labels["owner"])
    // Container ports list appPort 3000 first and the backend port 12346 second.
    assertEquals(listOf(3000, 12346), config.portBindings!!.map { it.containerPort })
    assertEquals(listOf("VERSION=1"), config.buildArgs!!.map { "${it.name}=${it.value}" })
    // Characters not valid in a repository name are changed: My App! becomes my-app, and the
    // default latest tag is added.
    assertEquals("my-app:latest", DockerRepoTag.fromString("My App!").toValidDockerRepoTag().fullyQualifiedReference)

    val composeModel = DevcontainerJsonModel.fromString("""{"dockerComposeFile": "compose.yml", "service": "app", "containerUser": "dev", "mounts": ["source=cache,target=/cache,type=volume,external=false", "source=data,target=/data,type=volume"]}""")
    // The override must label the service with the devcontainer id dc2 and set its user.
    // external=false in a mount string has to survive as external: false, and the other volume
    // must not be marked external: true.
    val override = createTempOverrideFile("dc2", contextDir, composeModel, emptyMap()) { it }
    val yaml = override.readText()
    assertTrue(yaml.contains("com.intellij.devcontainer.id: \"dc2\""), yaml)
    assertTrue(yaml.contains("user: \"dev\""), yaml)
    assertTrue(yaml.contains("external: false"), yaml)
    assertFalse(yaml.contains("external: true"), yaml)
    // Port 12345 appears in short form with an empty host port between the colons.
    assertTrue(yaml.contains("0.0.0.0::12345/tcp"), yaml)
    // createTempOverrideFile leaves its file on disk, so the test deletes it.
    Files.delete(override)
  }
}
