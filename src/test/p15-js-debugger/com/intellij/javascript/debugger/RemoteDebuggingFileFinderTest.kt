/*
 * Checks RemoteDebuggingFileFinder, built from RemoteUrlMappingBean pairs of a local folder and a
 * URL prefix, with a LocalFileSystemFileFinder passed in. The test maps a served script to its
 * local file and maps the file back to a URL. It then replaces the mappings and expects the URL to
 * follow the new prefix.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean
import com.intellij.util.Urls
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class RemoteDebuggingFileFinderTest {
  @Test
  fun `a script url maps to a local file through the configuration's mappings`(@TempDir folder: Path) {
    Files.createDirectories(folder.resolve("web/js"))
    val script = Files.writeString(folder.resolve("web/js/app.js"), "console.log(1)\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The second pair points at a folder that is never created, and the size check below expects
    // only one mapping to remain.
    val mappings = listOf(RemoteUrlMappingBean("$folder/web", "http://localhost:8080/static/"),
                          RemoteUrlMappingBean("$folder/missing", "http://localhost:8080/gone"))
    val finder = RemoteDebuggingFileFinder(mappings.createUrlToLocalMap(), LocalFileSystemFileFinder())

    // The query ?v=2 does not stop the lookup, and it does not come back in the remote URL.
    val file = finder.findFile(Urls.parseEncoded("http://localhost:8080/static/js/app.js?v=2")!!, project)!!
    assertEquals(script.toRealPath(), Path.of(file.path).toRealPath())
    assertEquals(listOf("http://localhost:8080/static/js/app.js"), finder.getRemoteUrls(file).map { it.toExternalForm() })
    assertEquals(1, finder.mappings.size)

    assertFalse(finder.updateRemoteUrlMapping(mappings))
    assertTrue(finder.updateRemoteUrlMapping(listOf(RemoteUrlMappingBean("$folder/web", "http://localhost:9090/"))))
    assertEquals(listOf("http://localhost:9090/js/app.js"), finder.getRemoteUrls(file).map { it.toExternalForm() })
  }
}
