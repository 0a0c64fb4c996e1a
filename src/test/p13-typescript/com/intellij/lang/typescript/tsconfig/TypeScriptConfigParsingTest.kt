/*
 * Writes a tsconfig.json with compiler options and "include": ["src"], together with files inside
 * and outside src, and opens the folder as a project. It then parses the config through the
 * PsiManager and checks the options it reads and the files its include filter accepts.
 */
package com.intellij.lang.typescript.tsconfig

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptConfigParsingTest {
  @Test
  fun `a tsconfig reads back with its options, include and exclude rules, cached once`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("tsconfig.json"),
                      """{"compilerOptions": {"strict": true, "target": "es6", "esModuleInterop": true}, "include": ["src"]}""")
    // src/lib holds one .ts and one .js file; other/c.ts lies outside src, and src/node_modules/x
    // lies inside it.
    val sources = Files.createDirectories(folder.resolve("src/lib"))
    Files.writeString(sources.resolve("a.ts"), "export const a = 1;")
    Files.writeString(sources.resolve("b.js"), "")
    Files.writeString(Files.createDirectories(folder.resolve("other")).resolve("c.ts"), "")
    Files.writeString(Files.createDirectories(folder.resolve("src/node_modules/x")).resolve("index.ts"), "")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val fs = LocalFileSystem.getInstance()
    val manager = PsiManager.getInstance(project)

    val config = TypeScriptConfigBase.parseAndCacheConfig(fs.findFileByPath("$folder/tsconfig.json"), manager)!!
    // Parsing the same file again returns the same object, so the parsed config is cached per
    // file.
    assertSame(config, TypeScriptConfigBase.parseAndCacheConfig(config.configFile, manager))
    // "strict": true turns on strictNullChecks without it being set.
    assertTrue(config.strictNullChecks())
    assertEquals(TypeScriptConfig.LanguageTarget.ES6, config.languageTarget)
    // "esModuleInterop": true makes allowSyntheticDefaultImports true without it being set.
    assertTrue(config.allowSyntheticDefaultImports())
    val include = config.include
    assertTrue(include.accept(fs.findFileByPath("$sources/a.ts")!!))
    // A .js file under the included folder is not accepted.
    assertFalse(include.accept(fs.findFileByPath("$sources/b.js")!!))
    assertFalse(include.accept(fs.findFileByPath("$folder/other/c.ts")!!))
    // A node_modules folder inside the included folder is left out.
    assertFalse(include.accept(fs.findFileByPath("$folder/src/node_modules/x/index.ts")!!))
  }
}
