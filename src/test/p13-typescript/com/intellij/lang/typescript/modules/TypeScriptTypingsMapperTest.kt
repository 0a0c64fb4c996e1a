/*
 * Checks two parts of the typings mapper: rewriting a package's typings through its typesVersions
 * map, and matching TypeScript range strings against versions. The first test writes a TypeScript
 * package and a library package into a temporary node_modules folder. It reads the library's
 * package.json data and compares the substituted typings with and without the lookup of the
 * project's TypeScript. The second test feeds range strings to TypeScriptRange with versions built
 * from three numbers.
 */
package com.intellij.lang.typescript.modules

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.text.SemVer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptTypingsMapperTest {
  /**
   * Parent folders are created first because Files.writeString fails when the folder is missing;
   * the path is returned so the package.json can be looked up afterwards.
   */
  private fun write(path: Path, text: String): Path {
    Files.createDirectories(path.parent)
    return Files.writeString(path, text)
  }

  @Test
  fun `typings go through the first typesVersions range that the project's TypeScript matches`(@TempDir project: Path) {
    // Version 4.5.2 fails "<4.0" and passes ">=4.1 <5", so that second entry is taken before the
    // catch-all "*".
    write(project.resolve("node_modules/typescript/package.json"), """{"name": "typescript", "version": "4.5.2"}""")
    val packageJsonPath = write(project.resolve("node_modules/lib/package.json"), """
      {"name": "lib", "types": "./index.d.ts",
       "typesVersions": {"<4.0": {"*": ["ts3/*"]}, ">=4.1 <5": {"*": ["ts4/*"]}, "*": {"*": ["latest/*"]}}}""")
    val packageJson = LocalFileSystem.getInstance().findFileByNioFile(packageJsonPath)!!
    val data = PackageJsonData.getOrCreate(packageJson)

    assertEquals("ts4/index.d.ts", TypeScriptTypingsMapper.substituteTypings(data.defaultMain, packageJson, data, true))
    // The package's own folder has no TypeScript: the typings stay as written.
    assertEquals("index.d.ts", TypeScriptTypingsMapper.substituteTypings(data.defaultMain, packageJson, data, false))
    // With the flag true, the lookup from lib's folder reaches the version written into
    // node_modules/typescript.
    assertEquals("4.5.2", TypeScriptTypingsMapper.detectTypeScriptVersion(packageJson.parent, true)!!.rawVersion)
  }

  @Test
  fun `ranges hold all comparators of one alternative and fill partial versions with zero`() {
    fun matches(range: String, major: Int, minor: Int, patch: Int) =
      TypeScriptTypingsMapper.TypeScriptRange(range).isMatched(SemVer("$major.$minor.$patch", major, minor, patch))

    // 3.9.2 holds both comparators, >=3.1 and <4.
    assertTrue(matches(">=3.1 <4", 3, 9, 2))
    // 4.0.0 meets >=3.1 but fails <4, so one failing comparator rejects the whole alternative.
    assertFalse(matches(">=3.1 <4", 4, 0, 0))
    // 5.1.0 fails "<3" but matches the second alternative, ">=5".
    assertTrue(matches("<3 || >=5", 5, 1, 0))
    assertFalse(matches("<3 || >=5", 4, 0, 0))
    // The partial "4.2" is read as 4.2.0, so it equals the version given.
    assertTrue(matches("4.2", 4, 2, 0))
    assertTrue(matches("*", 1, 0, 0))
  }
}
