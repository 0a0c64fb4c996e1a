/*
 * Drives the source-map inspector and reads its Swing components the way a user sees them.
 * BaseSourceMapAction.compute decodes a .map file from disk, and the inspector is built over the
 * generated app.js with a Disposable that the finally block disposes. Its main component is then
 * searched for the sources combo box. Caret moves and combo selections run on the event thread,
 * and the header label is polled, because the position it shows is updated some time after the
 * caret moves.
 */
package com.intellij.javascript.debugger.sourcemap.visualizer

import com.intellij.javascript.debugger.sourcemap.visualizer.actions.BaseSourceMapAction
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.awt.Font
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JLabel
import javax.swing.SwingUtilities

/** The inspector's screen for a map: its sources list, and the source position shown for the generated editor's caret. */
class SourceMapInspectorTest {
  /**
   * Depth-first search through nested containers for the first ComboBox; it returns null when the
   * tree has none.
   */
  private fun combo(container: Container): ComboBox<*>? =
    container.components.firstNotNullOfOrNull { it as? ComboBox<*> ?: (it as? Container)?.let(::combo) }

  /**
   * Moves the caret, then waits up to 20 seconds for the header label's text to change. If the
   * text never changes, it returns the old text, so a timeout shows up as a failed equality check.
   */
  private fun headerAfterAlarm(inspector: SourceMapInspector, line: Int, column: Int): String {
    val label = inspector.generatedEditor.headerComponent as JLabel
    val before = label.text
    // The caret model is changed on the event thread, as editor state changes must be.
    SwingUtilities.invokeAndWait { inspector.generatedEditor.caretModel.moveToLogicalPosition(LogicalPosition(line, column)) }
    val deadline = System.currentTimeMillis() + 20000
    // Polls in 20 ms steps, because the header is not yet updated when invokeAndWait returns.
    while (label.text == before && System.currentTimeMillis() < deadline) Thread.sleep(20)
    // An empty invokeAndWait lets events already queued finish before the text is read.
    SwingUtilities.invokeAndWait {}
    return label.text
  }

  @Test
  fun `the inspector lists the map's sources, marks one with no file, and shows the source position of the generated caret`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    Files.writeString(folder.resolve("app.ts"), "let a = 1\nlet b = 2\n")
    Files.writeString(folder.resolve("app.js"), "var a = 1;\nvar b = 2;\n")
    Files.writeString(folder.resolve("app.js.map"),
                      "{\"version\":3,\"file\":\"app.js\",\"sources\":[\"app.ts\",\"webpack:///gone.ts\"],\"names\":[],\"mappings\":\"AAAA,IAAI;ACCA\"}")
    val fileSystem = LocalFileSystem.getInstance()
    // compute returns a pair whose first element holds the decoded map; this test requires it to
    // be non-null.
    val map = BaseSourceMapAction.compute(fileSystem.refreshAndFindFileByNioFile(folder.resolve("app.js.map"))!!).first!!
    val disposable = Disposer.newDisposable()
    try {
      val inspector = SourceMapInspector(map, fileSystem.refreshAndFindFileByNioFile(folder.resolve("app.js"))!!, project, disposable, null)
      // Each combo item is an EditorListItem, and the items follow the order of the map's sources.
      val items = combo(inspector.createMainComponent(null) as Container)!!.let { box -> (0 until box.itemCount).map { box.getItemAt(it) as EditorListItem } }
      assertEquals("app.ts", items[0].file!!.name)
      assertTrue(items[0].title.startsWith("app.ts"), items[0].title)
      assertEquals(null, items[1].file)
      assertTrue(items[1].font.style and Font.ITALIC != 0)
      assertTrue(items[1].title.contains("gone.ts"), items[1].title)

      // "a" at generated 0:4 comes from app.ts 0:4; line 2 maps to the source that has no file
      assertEquals("0:4 (0:4)", headerAfterAlarm(inspector, 0, 5))
      assertEquals("1:4 (1:0)", headerAfterAlarm(inspector, 1, 2))
    }
    finally {
      // Runs even when an assertion fails, and disposes the inspector and editor that were tied to
      // this disposable.
      Disposer.dispose(disposable)
    }
  }

  @Test
  fun `choosing the source with no file highlights the generated text mapped from its start`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    Files.writeString(folder.resolve("app.ts"), "let a = 1\n")
    Files.writeString(folder.resolve("app.js"), "var a = 1;\nvar b = 2;\n")
    Files.writeString(folder.resolve("app.js.map"),
                      "{\"version\":3,\"file\":\"app.js\",\"sources\":[\"app.ts\",\"webpack:///gone.ts\"],\"names\":[],\"mappings\":\"AAAA;ACAA\"}")
    val fileSystem = LocalFileSystem.getInstance()
    val map = BaseSourceMapAction.compute(fileSystem.refreshAndFindFileByNioFile(folder.resolve("app.js.map"))!!).first!!
    val disposable = Disposer.newDisposable()
    try {
      val inspector = SourceMapInspector(map, fileSystem.refreshAndFindFileByNioFile(folder.resolve("app.js"))!!, project, disposable, null)
      val box = combo(inspector.createMainComponent(null) as Container)!!
      // The selection is made on the event thread, where the combo's change is handled and the
      // generated editor's highlighters are set.
      SwingUtilities.invokeAndWait { box.selectedIndex = 1 }
      // the generated text's two mapped ranges, and the second selected over them
      assertEquals(listOf(0, 11, 11), inspector.generatedEditor.markupModel.allHighlighters.map { it.startOffset })
    }
    finally {
      // Releases the inspector's editor so it does not stay registered after the test.
      Disposer.dispose(disposable)
    }
  }
}
