package com.intellij.httpClient.converters.legacy

import com.intellij.notification.Notifications
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class LegacyRestClientFileToNewActionTest {
  // The registered convert action, performed by the host on a legacy REST client request
  // file, writes the request into a new .http file beside it (a name of its own when one is taken).
  @Test
  fun `a legacy request file is converted to a request file beside it`(@TempDir folder: Path) {
    val legacy = Files.writeString(folder.resolve("login.xml"), """
      <RestClientRequest>
        <option name="httpMethod" value="POST"/>
        <option name="url" value="http://localhost:8080/login"/>
        <option name="parameters">
          <list>
            <KeyValuePair><option name="key" value="lang"/><option name="value" value="en"/></KeyValuePair>
          </list>
        </option>
        <option name="headers">
          <list>
            <KeyValuePair><option name="key" value="Content-Type"/><option name="value" value="application/json"/></KeyValuePair>
          </list>
        </option>
        <option name="haveTextToSend" value="true"/>
        <option name="textToSend" value="{&quot;user&quot;: &quot;ann&quot;}"/>
      </RestClientRequest>
    """.trimIndent())
    Files.writeString(folder.resolve("login.http"), "")

    val report = Launcher.run(arrayOf(folder.toString(), "RESTClient.ConvertToNew", "login.xml")) {}

    assertEquals(0, report.exitCode, report.lines.joinToString("\n"))
    assertEquals("# $legacy\nPOST http://localhost:8080/login?lang=en\nContent-Type: application/json\n\n{\"user\": \"ann\"}\n\n###\n\n",
                 FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("login-1.http"))!!)!!.text)
  }

  // Only an XML file whose root tag is RestClientRequest is offered for conversion; one that
  // cannot be read as a request is reported and nothing is written.
  @Test
  fun `only legacy request files convert, and a broken one is reported`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("other.xml"), "<project><option name=\"url\" value=\"http://localhost\"/></project>")
    Files.writeString(folder.resolve("broken.xml"), "<RestClientRequest><option name=\"url\" value=\"http://localhost\"/>")

    val other = Launcher.run(arrayOf(folder.toString(), "RESTClient.ConvertToNew", "other.xml")) {}
    assertTrue(other.lines.any { it.startsWith("action disabled: RESTClient.ConvertToNew") }, other.lines.joinToString("\n"))

    val broken = Launcher.run(arrayOf(folder.toString(), "RESTClient.ConvertToNew", "broken.xml")) {}
    assertTrue(broken.lines.any { it.startsWith("performed action: RESTClient.ConvertToNew") }, broken.lines.joinToString("\n"))
    assertTrue(Notifications.Bus.getShown().any { it.content.startsWith("The XML file cannot be read") }, Notifications.Bus.getShown().toString())
    assertFalse(Files.exists(folder.resolve("broken.http")))
  }
}
