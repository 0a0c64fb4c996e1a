/*
 * Checks which files of a build context reach the Docker engine under .dockerignore rules.
 * Inclusion is checked through the gzip tar archive that Dockerfile builds and through
 * DockerFilesToTransferCollector directly. Each case builds the same fresh temporary tree with a
 * different ignore text, so the expected lists differ only by the patterns applied.
 */
package com.intellij.docker.agent.build

import com.intellij.docker.agent.progress.TtySink
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files
import java.util.zip.GZIPInputStream

class DockerBuildContextTest {
  /**
   * Each context holds a Dockerfile, the .dockerignore itself, a source file and a log under
   * src/main, class output under build/out, a kept file in build, and a README.
   */
  private fun context(ignore: String): File = Files.createTempDirectory("context").toFile().apply {
    File(this, "Dockerfile").writeText("FROM scratch\n")
    File(this, ".dockerignore").writeText(ignore)
    File(this, "src/main").mkdirs()
    File(this, "src/main/App.kt").writeText("app")
    File(this, "src/main/App.log").writeText("log")
    File(this, "build/out").mkdirs()
    File(this, "build/out/x.class").writeText("x")
    File(this, "build/keep.txt").writeText("k")
    File(this, "README.md").writeText("r")
  }

  /**
   * Paths are made relative to the context and only regular files are kept, so folders the
   * collector returns do not affect the comparison. Sorting removes any dependence on order.
   */
  private fun collect(dir: File) =
    DockerFilesToTransferCollector(dir, File(dir, "Dockerfile")).collectFiles().map { it.relativeTo(dir).path }.filter { File(dir, it).isFile }.sorted()

  @Test
  fun `the context is packed without the ignored files`() {
    val dir = context("build\n**/*.log\n")
    // TtySink.NULL discards progress output, and the archive is disposed once it has been read.
    val archive = Dockerfile(File(dir, "Dockerfile"), dir).buildContextFolderArchive(TtySink.NULL)
    val names = mutableListOf<String>()
    TarArchiveInputStream(GZIPInputStream(archive.createInputStream(TtySink.NULL))).use { tar ->
      while (true) {
        val entry = tar.nextEntry ?: break
        if (!entry.isDirectory) names.add(entry.name)
      }
    }
    archive.dispose()
    assertEquals(listOf(".dockerignore", "Dockerfile", "README.md", "src/main/App.kt"), names.sorted())
  }

  @Test
  fun `dockerignore patterns, comments and exclusions`() {
    assertEquals(listOf(".dockerignore", "Dockerfile", "README.md", "build/keep.txt", "src/main/App.kt"),
                 collect(context("# a comment\nbuild/out\n*.md\n!README.md\nsrc/**/*.log\n")))
    // README.?? matches exactly two characters after the dot, so README.md is dropped.
    assertEquals(listOf(".dockerignore", "Dockerfile", "build/keep.txt", "build/out/x.class"),
                 collect(context("src\nREADME.??\n")))
    // a trailing slash names the folder
    assertEquals(listOf(".dockerignore", "Dockerfile", "README.md", "build/keep.txt", "src/main/App.kt", "src/main/App.log"),
                 collect(context("build/\n!build/keep.txt\n")))
    // "**/" matches a folder at the top level as well as below it
    assertEquals(listOf(".dockerignore", "Dockerfile", "README.md"), collect(context("**/build/\n**/main\n")))
    // a bracket expression matches one character of its class
    assertEquals(listOf(".dockerignore", "Dockerfile", "README.md", "build/keep.txt", "build/out/x.class"),
                 collect(context("src/main/App.[a-l]*\n")))
  }

  @Test
  fun `a leading slash names a path from the context's root`() {
    assertEquals(listOf(".dockerignore", "Dockerfile", "README.md", "build/keep.txt", "src/main/App.kt"),
                 collect(context("/build/out\n/src/main/App.log\n")))
    assertEquals(listOf(".dockerignore", "Dockerfile", "README.md"), collect(context("/build\n/**/main\n")))
  }
}
