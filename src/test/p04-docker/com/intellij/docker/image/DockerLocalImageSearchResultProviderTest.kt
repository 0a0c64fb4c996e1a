/*
 * Exercises the registered local-images search provider with the Docker path set to a shell
 * script. The search helper writes the script, points the Docker path setting at it, and collects
 * every result the provider emits inside runBlocking. It restores the former path in a finally
 * block, so the path is restored even when the provider throws. Results are compared by lookup
 * text and kind.
 */
package com.intellij.docker.image

import com.intellij.docker.DockerSettings
import com.intellij.docker.agent.image.search.DockerSearch
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class DockerLocalImageSearchResultProviderTest {
  @TempDir
  lateinit var folder: Path

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
  }

  /** The results of the registered local-images provider for [prefix], with a docker program running [script]. */
  private fun search(prefix: String, script: String): List<DockerSearch.Result> {
    // Each call overwrites the same script file.
    val docker = Files.writeString(folder.resolve("docker"), "#!/bin/sh\n$script\n").toFile().apply { setExecutable(true) }
    val settings = DockerSettings.getInstance()
    val dockerPath = settings.dockerPath
    settings.dockerPath = docker.path
    try {
      val provider = DockerImageSearchResultProvider.EP_NAME.extensionList.filterIsInstance<DockerLocalImageSearchResultProvider>().single()
      val results = mutableListOf<DockerSearch.Result>()
      // runBlocking returns only after the provider has passed on all of its results.
      runBlocking { provider.forEachSearchResult(prefix) { results.add(it) } }
      return results
    }
    finally {
      // Runs whether the search returns or throws.
      settings.dockerPath = dockerPath
    }
  }

  // `docker image ls --format={{json .}}` as the program answers, one image a line
  private val images = """
    [ "${'$'}*" = "image ls --format={{json .}}" ] || exit 1
    echo '{"Containers":"N/A","ID":"a1","Repository":"nginx","Tag":"1.25"}'
    echo '{"Containers":"N/A","ID":"b2","Repository":"redis","Tag":"7"}'
  """.trimIndent()

  @Test
  fun `local images are offered by repository, and with their tags once a colon is typed`() {
    // Without a colon each repository is offered as an IMAGE; redis comes back for the prefix ng
    // as well, so the prefix does not narrow the list.
    assertEquals(listOf("nginx" to DockerSearch.Result.Kind.IMAGE, "redis" to DockerSearch.Result.Kind.IMAGE),
                 search("ng", images).map { it.lookupText to it.kind })
    // Once the prefix has a colon, every image comes back as repository:tag of kind TAG.
    assertEquals(listOf("nginx:1.25" to DockerSearch.Result.Kind.TAG, "redis:7" to DockerSearch.Result.Kind.TAG),
                 search("nginx:", images).map { it.lookupText to it.kind })
  }

  @Test
  fun `a failing docker program offers nothing`() {
    // The script writes to stderr and exits 1; the provider yields an empty list instead of
    // failing.
    assertEquals(emptyList<DockerSearch.Result>(), search("ng", "echo 'Cannot connect' >&2; exit 1"))
  }
}
