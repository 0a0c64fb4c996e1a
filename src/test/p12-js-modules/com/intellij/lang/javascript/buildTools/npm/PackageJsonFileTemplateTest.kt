/*
 * Creates package.json files through PackageJsonFileTemplate in a project opened on a temporary
 * folder and parses the result with Gson. The template hands over the created file through a
 * callback, which create completes into a future and then reads back as text. One test gives the
 * folder an unusual name, a main.js and, where git can run, an origin remote. The other test uses
 * an empty folder and expects the template's defaults.
 */
package com.intellij.lang.javascript.buildTools.npm

import com.google.gson.JsonParser
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class PackageJsonFileTemplateTest {
  /**
   * Any failure to start git, for example when git is missing, counts as false, so callers can
   * skip the git-dependent checks.
   */
  private fun git(dir: Path, vararg args: String): Boolean =
    runCatching { ProcessBuilder("git", *args).directory(dir.toFile()).redirectErrorStream(true).start().waitFor() == 0 }.getOrDefault(false)

  private fun create(folder: Path, dir: Path): String {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val psiDir = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByNioFile(dir)!!)!!
    val created = CompletableFuture<PsiFile>()
    // The created file arrives through the callback, so the future is what the test waits on, for
    // up to 30 seconds.
    PackageJsonFileTemplate.create(psiDir, false) { created.complete(it) }
    return String(created.get(30, TimeUnit.SECONDS).virtualFile.contentsToByteArray())
  }

  @Test
  fun `a new package json is named after its folder, points at its main file and at the origin repository`(@TempDir folder: Path) {
    // The folder name combines a node- prefix, capitals, a space and a .js suffix, and the
    // expected package name is date-utils.
    val dir = Files.createDirectories(folder.resolve("node-Date Utils.js"))
    Files.writeString(dir.resolve("main.js"), "")
    val withGit = git(dir, "init", "-q") && git(dir, "remote", "add", "origin", "git@github.com:someone/date-utils.git")

    val json = JsonParser.parseString(create(folder, dir)).asJsonObject
    assertEquals("date-utils", json["name"].asString)
    assertEquals("1.0.0", json["version"].asString)
    assertEquals("main.js", json["main"].asString)
    // The repository is only checked when both git commands succeeded, and the SSH remote is
    // expected back as an https URL.
    if (withGit) assertEquals("https://github.com/someone/date-utils.git", json["repository"].asJsonObject["url"].asString)
  }

  @Test
  fun `without a repository or a js file the defaults stay`(@TempDir folder: Path) {
    val dir = Files.createDirectories(folder.resolve("lib"))
    val text = create(folder, dir)
    val json = JsonParser.parseString(text).asJsonObject
    assertEquals("index.js", json["main"].asString)
    assertFalse(json.has("repository"))
    // The written text must not keep the literal $END$ template variable.
    assertFalse(text.contains("\$END\$"))
  }
}
