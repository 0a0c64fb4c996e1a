/*
 * Drives the Postman import end to end through a launched host. The first test checks that the
 * project-view action is disabled on plain JSON and performed on a collection. It then checks that
 * confirming the action's dialog writes the .http file, the environment file and a saved response
 * file beside the collection. The second test calls ConvertPostmanCollectionService directly and
 * waits for the produced .http file to open in an editor. Both tests poll the file system or the
 * editor list, because the conversion's results appear only after a delay.
 */
package com.intellij.httpClient.postman.converter.action

import com.intellij.httpClient.postman.converter.PostmanConvertDialog
import com.intellij.httpClient.postman.postmanMapper
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities

class ConvertPostmanCollectionActionTest {
  // The registered action is offered on a Postman collection (not on other JSON); the
  // dialog it opens, confirmed, writes the .http file, its environment and the saved response.
  @Test
  fun `the registered action converts a Postman collection beside it`(@TempDir folder: Path) {
    // A plain JSON file without the collection suffix, used to check that the action reports
    // itself disabled on it.
    Files.writeString(folder.resolve("notes.json"), """{"a": 1}""")
    // The URL mixes a {{host}} template with a Postman path variable :id whose value is 7. The
    // assertions below expect {{host}} kept as written, :id rewritten to {{id_1}}, and 7 stored in
    // the environment. The single response, named Found with code 200, is what the Found.200 file
    // check relies on.
    Files.writeString(folder.resolve("shop.postman_collection.json"), """
      {"info": {"name": "Shop", "schema": "https://schema.getpostman.com/json/collection/v2.1.0/collection.json"},
       "item": [{"name": "Order", "request": {"method": "GET", "url": {"raw": "http://{{host}}/orders/:id",
                 "variable": [{"key": "id", "value": "7"}]}},
                 "response": [{"name": "Found", "code": 200, "body": "{}"}]}]}
    """.trimIndent())
    val action = "HttpClient.ConvertPostmanCollectionFromProjectView"

    // Launcher.run takes the project folder, an action id and a file to invoke it on. It returns a
    // report whose lines say whether the action was disabled or performed, and that report text
    // serves as the assertion message.
    val other = Launcher.run(arrayOf(folder.toString(), action, "notes.json")) {}
    assertTrue(other.lines.any { it.startsWith("action disabled") }, other.lines.joinToString("\n"))
    val report = Launcher.run(arrayOf(folder.toString(), action, "shop.postman_collection.json")) {}
    assertTrue(report.lines.any { it.startsWith("performed action") }, report.lines.joinToString("\n"))

    // no window can be shown here: the dialog the action opens is built for the collection and confirmed
    val collection = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("shop.postman_collection.json"))!!
    // The dialog is a Swing component, so it is built and confirmed on the event dispatch thread.
    // doOKAction is protected in DialogWrapper, hence the reflective call with isAccessible set.
    SwingUtilities.invokeAndWait {
      val dialog = PostmanConvertDialog(report.project!!, emptyList(), collection)
      DialogWrapper::class.java.getDeclaredMethod("doOKAction").apply { isAccessible = true }.invoke(dialog)
    }
    // The wait below allows up to 300 sleeps of 100 ms, about 30 seconds, and ends early once the
    // file has content. After the limit the reads simply run and fail.
    val env = folder.resolve("http-client.env.json")
    // the conversion creates the environment file, then writes its text
    for (i in 0 until 300) if (!Files.exists(env) || Files.size(env) == 0L) Thread.sleep(100)
    val http = Files.readString(folder.resolve("shop.http"))
    assertTrue(http.contains("GET http://{{host}}/orders/{{id_1}}"), http)
    // The environment file's first top-level element is taken as the environment, and its id_1
    // entry must hold the path variable's value 7.
    assertEquals("7", postmanMapper.readTree(Files.readString(env)).elements().next()["id_1"].textValue())
    // Files.list is closed by use. Only the prefix of the saved response's name is asserted: the
    // response name, then its code.
    val written = Files.list(folder).use { files -> files.map { it.fileName.toString() }.toList() }
    assertTrue(written.any { it.startsWith("Found.200") }, written.toString())
  }

  @Test
  fun `a collection without variables is converted and opened`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("ping.postman_collection.json"), """
      {"info": {"name": "Ping"}, "item": [{"name": "Ping", "request": {"method": "GET", "url": {"raw": "http://localhost/ping"}}}]}
    """.trimIndent())
    // Launched without an action or file, the host only opens the folder as the project the
    // service runs in.
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val collection = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("ping.postman_collection.json"))!!

    // The service converts the collection and should open the result. The loop waits up to 30
    // seconds for ping.http among the open files, and the file's text becomes the failure message.
    project.service<ConvertPostmanCollectionService>().convert(collection, null)
    val editors = FileEditorManager.getInstance(project)
    for (i in 0 until 300) if (editors.openFiles.none { it.name == "ping.http" }) Thread.sleep(100)
    assertTrue(editors.openFiles.any { it.name == "ping.http" }, Files.readString(folder.resolve("ping.http")))
  }
}
