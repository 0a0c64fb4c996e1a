/*
 * Reads a local package's package.json through PackageJsonData to find its web-types file and
 * parses that file with readWebTypes. It then checks how PackageJsonSourceLocationResolver turns a
 * web-types source into a symbol location. The second test feeds sources with different mixes of
 * module, symbol, file and offset and no package.json files. It shows which location kind each
 * gives, and that a source lacking its pair yields null.
 */
package com.intellij.javascript.webSymbols.nodejs

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.webSymbols.webTypes.WebTypesSymbol
import com.intellij.webSymbols.webTypes.json.SourceBase
import com.intellij.webSymbols.webTypes.readWebTypes
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class PackageJsonSourceLocationResolverTest {
  /**
   * Builds the source from JSON through Jackson, so each case writes only the fields it sets.
   */
  private fun source(json: String): SourceBase = ObjectMapper().readValue(json, SourceBase::class.java)

  @Test
  fun `a local package's web-types file is read and its sources point into the package`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("package.json"), """{"name": "my-elements", "version": "1.2.0", "web-types": "./web-types.json"}""")
    Files.writeString(dir.resolve("web-types.json"),
                      """{"name": "my-elements", "version": "1.2.0", "framework": "vue", "contributions": {"html": {}}}""")
    val packageJson = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(dir.resolve("package.json"))!!
    val data = PackageJsonData.getOrCreate(packageJson)
    // The web-types path is taken from package.json as written ("./web-types.json") and resolved
    // against the package.json's folder; single fails if it names more or fewer than one.
    val webTypesFile = packageJson.parent.findFileByRelativePath(data.webTypes.single())!!

    val webTypes = readWebTypes(webTypesFile.inputStream)
    assertEquals("my-elements", webTypes.name)
    assertEquals("1.2.0", webTypes.version)
    // The module path stays relative as written, and the package.json list passed in is kept on
    // the result.
    assertEquals(WebTypesSymbol.FileExport("./src/button.js", "Button", listOf(packageJson)),
                 PackageJsonSourceLocationResolver.getSymbolLocation(source("""{"module": "./src/button.js", "symbol": "Button"}"""),
                                                                     data.name!!, listOf(packageJson)))
  }

  @Test
  fun `a symbol without a module is the package's export, and a source missing a part has no location`() {
    // With a symbol alone, the package name passed in becomes the module.
    assertEquals(WebTypesSymbol.ModuleExport("my-elements", "Button"),
                 PackageJsonSourceLocationResolver.getSymbolLocation(source("""{"symbol": "Button"}"""), "my-elements", emptyList()))
    assertEquals(WebTypesSymbol.FileOffset("src/a.js", 10, emptyList()),
                 PackageJsonSourceLocationResolver.getSymbolLocation(source("""{"file": "src/a.js", "offset": 10}"""), "my-elements", emptyList()))
    // A module without a symbol, and a file without an offset, give no location.
    assertNull(PackageJsonSourceLocationResolver.getSymbolLocation(source("""{"module": "lit"}"""), "my-elements", emptyList()))
    assertNull(PackageJsonSourceLocationResolver.getSymbolLocation(source("""{"file": "src/a.js"}"""), "my-elements", emptyList()))
  }
}
