/*
 * Parses a tsconfig.json that extends another and checks how their options and include patterns
 * merge, then parses two configs that extend each other. Each test first writes the files, then
 * opens the folder as a project, then reads the root config through parseAndCacheConfig with the
 * project's PsiManager.
 */
package com.intellij.lang.typescript.tsconfig

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptExtendedConfigTest {
  @Test
  fun `an extending tsconfig takes its own options first, then its parent's, with the parent's include relative to it`(@TempDir folder: Path) {
    val base = Files.createDirectories(folder.resolve("base"))
    Files.writeString(base.resolve("tsconfig.json"),
                      """{"compilerOptions": {"strict": true, "target": "es6", "allowJs": true}, "include": ["src"]}""")
    Files.writeString(folder.resolve("tsconfig.json"),
                      """{"extends": "./base/tsconfig.json", "compilerOptions": {"strictNullChecks": false}}""")
    Files.writeString(Files.createDirectories(base.resolve("src")).resolve("a.ts"), "")
    Files.writeString(Files.createDirectories(folder.resolve("src")).resolve("b.ts"), "")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val fs = LocalFileSystem.getInstance()

    val config = TypeScriptConfigBase.parseAndCacheConfig(fs.findFileByPath("$folder/tsconfig.json"), PsiManager.getInstance(project))!!
    assertInstanceOf(TypeScriptExtendedConfig::class.java, config)
    // The child's own strictNullChecks false wins over the true that the parent's strict would
    // imply.
    assertFalse(config.strictNullChecks())
    // noImplicitThis is set in neither file, so it can only come from the parent's strict: true.
    assertTrue(config.noImplicitThis())
    assertEquals(TypeScriptConfig.LanguageTarget.ES6, config.languageTarget)
    // The parent's include "src" resolves against base/, the parent's folder, so base/src/a.ts is
    // in and the child's own src/b.ts is out.
    assertTrue(config.include.accept(fs.findFileByPath("$base/src/a.ts")!!))
    assertFalse(config.include.accept(fs.findFileByPath("$folder/src/b.ts")!!))
  }

  @Test
  fun `configs that extend each other still read back`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("tsconfig.json"), """{"extends": "./b/tsconfig.json", "compilerOptions": {"allowJs": true}}""")
    // The root extends b and b extends the root, which forms a cycle, yet parsing must still end
    // and return a config.
    Files.writeString(Files.createDirectories(folder.resolve("b")).resolve("tsconfig.json"), """{"extends": "../tsconfig.json"}""")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!

    val config = TypeScriptConfigBase.parseAndCacheConfig(LocalFileSystem.getInstance().findFileByPath("$folder/tsconfig.json"),
                                                          PsiManager.getInstance(project))!!
    // allowJs is set only in the root's own options, and the cycle must not lose it.
    assertTrue(config.allowJs())
  }
}
