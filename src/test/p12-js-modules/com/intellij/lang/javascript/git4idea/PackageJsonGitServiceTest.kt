/*
 * Creates a git repository with two remotes in the temporary folder. It then asks the
 * application-level PackageJsonGitService for the origin URL of a nested folder inside the
 * repository and of a folder outside it.
 */
package com.intellij.lang.javascript.git4idea

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class PackageJsonGitServiceTest {
  /**
   * Runs git in dir and reports whether it exited with 0. If git cannot be started, start() throws
   * and runCatching turns that into false.
   */
  private fun git(dir: Path, vararg args: String): Boolean =
    runCatching { ProcessBuilder("git", *args).directory(dir.toFile()).redirectErrorStream(true).start().waitFor() == 0 }.getOrDefault(false)

  @Test
  fun `the registered service gives the origin URL of the repository a folder lies in`(@TempDir folder: Path) {
    val repo = Files.createDirectories(folder.resolve("repo"))
    // Skips the test when git init fails, which includes a machine without git.
    assumeTrue(git(repo, "init", "-q"), "git is not installed")
    // upstream is added before origin, so the expected URL shows that origin is chosen by name,
    // not by order.
    git(repo, "remote", "add", "upstream", "https://example.invalid/upstream.git")
    git(repo, "remote", "add", "origin", "git@github.com:someone/app.git")
    val packages = Files.createDirectories(repo.resolve("packages/app"))
    val outside = Files.createDirectories(folder.resolve("plain"))
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val service = ApplicationManager.getApplication().getService(PackageJsonGitService::class.java)

    assertEquals("git@github.com:someone/app.git", service.getDirOriginUrl(project, LocalFileSystem.getInstance().findFileByNioFile(packages)!!))
    // A folder that lies in no repository gives null.
    assertNull(service.getDirOriginUrl(project, LocalFileSystem.getInstance().findFileByNioFile(outside)!!))
  }
}
