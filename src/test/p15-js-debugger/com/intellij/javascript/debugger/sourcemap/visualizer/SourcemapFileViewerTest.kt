/*
 * Opens the map-file editor on a map in a maps folder whose file field points to ../dist/app.js.
 * It then checks which editor the viewer embeds and which sources it lists. The generated file is
 * found by resolving that field against the map's own folder, and the viewer is disposed in
 * finally.
 */
package com.intellij.javascript.debugger.sourcemap.visualizer

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities

/** The source-map file editor: it decodes the map and shows the inspector on the generated file the map names. */
class SourcemapFileViewerTest {
  /**
   * The same depth-first ComboBox search used in the inspector test.
   */
  private fun combo(container: Container): ComboBox<*>? =
    container.components.firstNotNullOfOrNull { it as? ComboBox<*> ?: (it as? Container)?.let(::combo) }

  @Test
  fun `the viewer of a map shows the inspector on the generated file its "file" names relative to the map`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    Files.createDirectories(folder.resolve("maps"))
    Files.createDirectories(folder.resolve("dist"))
    Files.writeString(folder.resolve("app.ts"), "let a = 1\n")
    Files.writeString(folder.resolve("dist/app.js"), "var a = 1;\n")
    Files.writeString(folder.resolve("maps/app.js.map"),
                      "{\"version\":3,\"file\":\"../dist/app.js\",\"sources\":[\"../app.ts\"],\"names\":[],\"mappings\":\"AAAA,IAAI\"}")
    val fileSystem = LocalFileSystem.getInstance()
    val viewer = SourcemapFileViewer(project, fileSystem.refreshAndFindFileByNioFile(folder.resolve("maps/app.js.map"))!!)
    try {
      val generated = fileSystem.refreshAndFindFileByNioFile(folder.resolve("dist/app.js"))
      // EditorFactory lists every editor in the host, so only those whose component sits inside
      // the viewer are counted.
      val shown = EditorFactory.getInstance().allEditors.filter { SwingUtilities.isDescendingFrom(it.component, viewer.component) }
      // Exactly one editor is embedded, and it is on dist/app.js.
      assertEquals(listOf(generated), shown.map { it.virtualFile })
      val box = combo(viewer.component)!!
      // ../app.ts resolves from the maps folder to the top-level app.ts, so the single item has a
      // file named app.ts.
      assertEquals(listOf("app.ts"), (0 until box.itemCount).map { (box.getItemAt(it) as EditorListItem).file?.name })
    }
    finally {
      // Disposing the viewer releases the editor it embeds.
      Disposer.dispose(viewer)
    }
  }
}
