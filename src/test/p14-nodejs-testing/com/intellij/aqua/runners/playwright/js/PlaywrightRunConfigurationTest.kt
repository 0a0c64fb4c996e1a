package com.intellij.aqua.runners.playwright.js

import com.intellij.execution.actions.ConfigurationContext
import com.intellij.javascript.testing.runScope.JsTestRunScopeKind
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** The registered producer makes a Playwright configuration from a spec file of a Playwright package, and none without Playwright. */
class PlaywrightRunConfigurationTest {
  private val spec = """
    const { test, expect } = require('@playwright/test');
    test.describe('math', () => {
      test('adds', () => { expect(1 + 2).toBe(3); });
      test('subtracts', () => { expect(3 - 1).toBe(1); });
    });
  """.trimIndent() + "\n"

  private fun configurationsFor(project: Project, file: Path) =
    ConfigurationContext(PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(file.toString())!!))
      .configurationsFromContext.orEmpty().map { it.configuration }.filterIsInstance<PlaywrightRunConfiguration>()

  @Test
  fun `a spec file of a package without playwright makes no playwright configuration`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("package.json"), """{"name": "no-playwright", "devDependencies": {"mocha": "^10.0.0"}}""")
    val specFile = Files.writeString(dir.resolve("math.spec.js"), spec)
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!

    assertEquals(emptyList<PlaywrightRunConfiguration>(), configurationsFor(project, specFile))
  }

  @Test
  fun `a spec file of a playwright package makes a playwright configuration of that file`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("package.json"), """{"name": "with-playwright", "devDependencies": {"@playwright/test": "^1.40.0"}}""")
    val specFile = Files.writeString(dir.resolve("math.spec.js"), spec)
    val project = Launcher.run(arrayOf(dir.toString())) {}.project!!

    val settings = configurationsFor(project, specFile).single().settings
    val scope = settings.scope
    assertEquals(dir.toString(), settings.workingDir)
    assertEquals(JsTestRunScopeKind.TEST_FILE, scope.kind)
    assertEquals(specFile.toString(), scope.testFilePath)
  }
}
