/*
 * Loads a hand-built image archive into a DockerAgent and checks that DockerImageLayersAnalyzer
 * pairs each layer with its history command and its files. History output comes from a shell
 * script that the facade's docker CLI points to and that prints one JSON line per history entry;
 * the image itself goes through the engine supplied in the agent config. The test connects the
 * agent, loads and lists the image, analyzes it, and only then disconnects.
 */
package com.intellij.docker.agent.image.layers

import com.intellij.docker.agent.DockerAgent
import com.intellij.docker.agent.DockerAgentConfig
import com.intellij.docker.agent.auth.DockerAuthProvider
import com.intellij.docker.agent.cli.Cli
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.agent.cli.DockerCliFacade
import com.intellij.docker.cli.CliExecutor
import dockerengine.DockerEngineStandIn
import kotlinx.coroutines.runBlocking
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files

class DockerImageLayersAnalyzerTest {
  /**
   * Builds a tar archive in memory; a null content makes an entry with no size and no data, used
   * here for the folder name ending in /.
   */
  private fun tar(vararg entries: Pair<String, ByteArray?>): ByteArray = ByteArrayOutputStream().also { out ->
    TarArchiveOutputStream(out).use { tar ->
      for ((name, content) in entries) {
        val entry = TarArchiveEntry(name)
        // The size has to be set before putArchiveEntry, because the entry header is written at
        // that point and the bytes written afterwards must match it.
        if (content != null) entry.size = content.size.toLong()
        tar.putArchiveEntry(entry)
        content?.let { tar.write(it) }
        tar.closeArchiveEntry()
      }
    }
  }.toByteArray()

  @Test
  fun `a saved image is split into layers with their files and history`() {
    val docker = File(Files.createTempDirectory("bin").toFile(), "docker").apply {
      // Each echo prints one history row, newest first: the ENV step with ID <missing> and size
      // 0B, then the ADD step with 5B.
      writeText("#!/bin/sh\necho '{\"ID\":\"<missing>\",\"CreatedBy\":\"ENV X=1\",\"Size\":\"0B\"}'\necho '{\"ID\":\"sha256:aaa\",\"CreatedBy\":\"ADD a /app\",\"Size\":\"5B\",\"CreatedSince\":\"2 days ago\"}'\n")
      setExecutable(true)
    }
    val facade = object : DockerCliFacade {
      // The agent and the auth provider share this facade, so docker CLI calls made through it run
      // the script.
      override fun docker(exePath: String?): DockerCli = object : CliExecutor(docker.path), DockerCli {}
      override fun general(exePath: String): Cli = CliExecutor(exePath)
    }
    // The archive follows the docker save layout: manifest.json names the config file, tags and
    // layer tars, and the config lists history and rootfs diff ids.
    val saved = tar(
      "manifest.json" to """[{"Config":"cfg.json","RepoTags":["demo:1"],"Layers":["l1/layer.tar"]}]""".toByteArray(),
      "cfg.json" to """{"history":[{"created_by":"ADD a /app"},{"created_by":"ENV X=1","empty_layer":true}],"rootfs":{"type":"layers","diff_ids":["sha256:d1"]}}""".toByteArray(),
      "l1/layer.tar" to tar("app/" to null, "app/a.txt" to "hello".toByteArray()),
    )
    runBlocking {
      val agent = DockerAgent.createInstance()
      val engine = DockerEngineStandIn()
      agent.connect(DockerAgentConfig.Impl("unix:///var/run/docker.sock", null, { engine }), facade, DockerAuthProvider.Creator { DockerAuthProvider.Default(facade, it) })
      agent.loadImage(ByteArrayInputStream(saved)).getOrThrow()
      val image = agent.obtainImages().getOrThrow().single()
      assertEquals(listOf("demo:1"), image.imageRepoTags.toList())
      // The predicate picks out .txt files, and a.txt is then given a preview file that the test
      // reads below.
      val layers = DockerImageLayersAnalyzer(agent, image).analyze(true) { it.endsWith(".txt") }
      agent.disconnect()

      // Layers follow the config history: the ADD step takes id l1 from the layer path in the
      // manifest, and the empty ENV step has an empty id.
      assertEquals(listOf("l1" to "ADD a /app", "" to "ENV X=1"), layers.map { it.id to it.command })
      // The digest comes from rootfs.diff_ids at the same position as the layer.
      assertEquals("sha256:d1", layers[0].digest)
      val files = layers[0].content
      assertEquals(listOf("app/", "app/a.txt"), files.map { it.path })
      assertEquals("hello", Files.readString(files[1].tempFileForPreviewPath!!))
      // The tree's single top node is the app folder, and its size adds up the 5 bytes of hello
      // below it.
      assertEquals(5L, layers[0].filesTree.single().size)
    }
  }
}
