/*
 * Runs the AddSourceContents action from the launcher's command line on a map in a temp folder,
 * then reads the JSON it writes. The first run writes app.js.source.map, holding each source's
 * text in sourcesContent and keeping the original mappings. The second run, on that output, writes
 * no further file.
 */
package com.intellij.javascript.debugger.sourcemap.visualizer.actions

import com.google.gson.JsonParser
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class AddSourceContentsActionTest {
  @Test
  fun `add source contents writes a copy of the map with its sources' texts, and leaves a map that has them`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("app.ts"), "let a: number = 1\n")
    Files.writeString(folder.resolve("app.js.map"), "{\"version\":3,\"file\":\"app.js\",\"sources\":[\"app.ts\"],\"names\":[],\"mappings\":\"AAAA\"}")

    // The extra arguments name the action and the map to run it on; exit code 0 means the launch
    // and the action finished without failure.
    assertEquals(0, Launcher.run(arrayOf(folder.toString(), "JavaScriptDebugger.AddSourceContents", "app.js.map")) {}.exitCode)
    val written = JsonParser.parseString(Files.readString(folder.resolve("app.js.source.map"))).asJsonObject
    // single() also requires exactly one entry, matching the map's one source.
    assertEquals("let a: number = 1\n", written.getAsJsonArray("sourcesContent").single().asString)
    assertEquals("AAAA", written.get("mappings").asString)

    assertEquals(0, Launcher.run(arrayOf(folder.toString(), "JavaScriptDebugger.AddSourceContents", "app.js.source.map")) {}.exitCode)
    // The input map already has sourcesContent, so no further .source. file is produced.
    assertFalse(Files.exists(folder.resolve("app.js.source.source.map")))
  }
}
