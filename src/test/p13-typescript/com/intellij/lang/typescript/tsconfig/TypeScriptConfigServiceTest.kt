/*
 * Checks that the project's TypeScript config service gives each file the closest tsconfig.json
 * whose file set holds it. The cases are a root config limited to src, a nested lib config with no
 * options, and a folder that neither config covers.
 */
package com.intellij.lang.typescript.tsconfig

import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptConfigServiceTest {
  @Test
  fun `the project's config service gives a file the nearest config that includes it`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("tsconfig.json"), """{"include": ["src"]}""")
    Files.writeString(Files.createDirectories(folder.resolve("src")).resolve("a.ts"), "export const a = 1;")
    // An empty tsconfig has no include, so by TypeScript's default it covers every file under lib,
    // b.ts among them.
    Files.writeString(Files.createDirectories(folder.resolve("lib")).resolve("tsconfig.json"), "{}")
    Files.writeString(folder.resolve("lib/b.ts"), "export const b = 1;")
    Files.writeString(Files.createDirectories(folder.resolve("other")).resolve("c.ts"), "export const c = 1;")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val fs = LocalFileSystem.getInstance()
    val service = TypeScriptConfigService.Provider.get(project)

    assertEquals("$folder/tsconfig.json", service.getPreferableConfig(fs.findFileByPath("$folder/src/a.ts"))?.configFile?.path)
    // b.ts lies outside the root config's src include, so the lib config is both the nearest and
    // the only match.
    assertEquals("$folder/lib/tsconfig.json", service.getPreferableConfig(fs.findFileByPath("$folder/lib/b.ts"))?.configFile?.path)
    // the root config's include leaves other/ out, and no other config is above it
    assertNull(service.getPreferableConfig(fs.findFileByPath("$folder/other/c.ts")))
  }
}
