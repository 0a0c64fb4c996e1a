/*
 * Follows the path from a script's trailing sourceMappingURL comment to a decoded map.
 * getSourceMapUrl finds the data URI in the file, loadFromDataUri turns it into JSON text,
 * decodeSourceMap builds the mappings, and the SourceResolver resolves source names against the
 * script URL. A second test checks that broken base64 gives null.
 */
package com.intellij.javascript.debugger.sourcemap

import com.intellij.util.Urls
import org.jetbrains.debugger.sourcemap.SourceResolver
import org.jetbrains.debugger.sourcemap.decodeSourceMap
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.Base64

class SourceMapLoaderTest {
  @Test
  fun `a script's inline source map is read and a generated position maps to its source`(@TempDir folder: Path) {
    // generated line 1 column 2 comes from line 2 column 4 of src/app.ts
    val map = """{"version":3,"file":"app.js","sources":["src/app.ts"],"names":[],"mappings":"AAAA;EAEI"}"""
    // The comment is followed by blank lines, so getSourceMapUrl has to find it above the end of
    // the file.
    val script = Files.writeString(folder.resolve("app.js"), "var a = 1;\n  a++;\n//# sourceMappingURL=data:application/json;base64," +
                                                              Base64.getEncoder().encodeToString(map.toByteArray()) + "\n\n")
    val scriptUrl = Urls.newLocalFileUrl(script.toString())

    val text = loadFromDataUri(getSourceMapUrl(script)!!, scriptUrl)!!
    val sourceMap = decodeSourceMap(text) { SourceResolver(it, false, scriptUrl) }!!
    // Column 5 lies past the mapped column 2 on that line, so the lookup returns the entry that
    // covers the column; an exact column is not needed.
    val entry = sourceMap.generatedMappings.get(1, 5)!!
    assertEquals(2, entry.sourceLine)
    assertEquals(4, entry.sourceColumn)
    // The relative source src/app.ts is resolved against the script's URL, so the resulting path
    // ends in /src/app.ts.
    assertTrue(sourceMap.sourceResolver.getSource(entry)!!.path.endsWith("/src/app.ts"))
  }

  @Test
  fun `a data URI that is no valid base64 gives no map text`() {
    // The payload is not base64, and the call returns null instead of throwing.
    assertNull(getStringFromDataUri("data:application/json;base64,%%%"))
  }
}
