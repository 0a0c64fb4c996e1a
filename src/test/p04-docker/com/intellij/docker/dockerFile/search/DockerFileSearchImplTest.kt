/*
 * Writes two Dockerfiles and one Markdown file before opening the project. It then asks the
 * application-level search service for the project's Dockerfiles, both directly and through its
 * promise. Both answers become sorted paths relative to the folder, so the check does not depend
 * on the order the service returns them in.
 */
package com.intellij.docker.dockerFile.search

import com.intellij.docker.DockerFileSearch
import com.intellij.openapi.application.ApplicationManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The registered Dockerfile search service finds the project's Dockerfiles, at once and through its promise. */
class DockerFileSearchImplTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `the project's Dockerfiles are found and other files are not`() {
    Files.writeString(folder.resolve("Dockerfile"), "FROM alpine\n")
    Files.createDirectories(folder.resolve("deploy"))
    Files.writeString(folder.resolve("deploy/Dockerfile_dev"), "FROM alpine\n")
    // Dockerfile.md must not be found, while Dockerfile_dev in a subfolder must be.
    Files.writeString(folder.resolve("Dockerfile.md"), "# notes\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val search = ApplicationManager.getApplication().getService(DockerFileSearch::class.java)

    val expected = listOf("Dockerfile", "deploy/Dockerfile_dev")
    fun relative(files: Collection<com.intellij.openapi.vfs.VirtualFile>) = files.map { folder.relativize(Path.of(it.path)).toString() }.sorted()
    assertEquals(expected, relative(search.getDockerFiles(project)))
    // The promise is awaited for up to 20,000 milliseconds; a null result fails at the !!
    // operator.
    assertEquals(expected, relative(search.promiseDockerFiles(project).blockingGet(20_000)!!))
  }
}
