package com.intellij.httpClient.actions.copyPaste

import com.intellij.openapi.ide.CopyPasteManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.datatransfer.DataFlavor
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestCopyAsCurlActionTest {
  // The registered "Copy as cURL" action, performed by the host on a .http file, puts the
  // request at the caret on the clipboard as a curl command line.
  @Test
  fun `copy as curl action copies the request at the caret`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("req.http"), "GET http://localhost:8080/items?q=1\nAccept: text/plain\n")

    val report = Launcher.run(arrayOf(folder.toString(), "HTTPClientConvertToCurlAndCopy", "req.http")) {}

    assertEquals(0, report.exitCode, report.lines.joinToString("\n"))
    assertEquals("curl -X GET --location \"http://localhost:8080/items?q=1\" \\\n    -H \"Accept: text/plain\"",
                 CopyPasteManager.getInstance().getContents<String>(DataFlavor.stringFlavor))
  }
}
