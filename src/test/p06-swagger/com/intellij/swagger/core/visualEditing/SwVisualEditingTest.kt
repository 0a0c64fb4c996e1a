package com.intellij.swagger.core.visualEditing

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.swagger.core.settings.SwSettingsChangedListener
import com.intellij.swagger.core.settings.SwaggerSettings
import com.intellij.ui.LayeredIcon
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JPanel

class SwVisualEditingTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project

  @BeforeEach
  fun start() {
    project = Launcher.run(arrayOf(dir.toString())) {}.project!!
  }

  @AfterEach
  fun close() {
    ProjectManager.getInstance().closeAndDispose(project)
  }

  private val spec = """
    {
      "openapi": "3.0.3",
      "info": {"title": "Pets", "version": "1"},
      "paths": {
        "/pets": {
          "get": {
            "responses": {"200": {"description": "ok"}}
          }
        }
      }
    }
  """.trimIndent()

  private fun write(name: String, text: String): VirtualFile =
    LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(dir.resolve(name), text))!!

  /** The markers the registered provider gives for all elements of the file, the way the host collects the slow markers. */
  private fun markersOf(file: VirtualFile): List<SwVisualEditingActionLineMarker> {
    val psiFile = PsiManager.getInstance(project).findFile(file)!!
    val provider = ExtensionPointName<LineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").extensionList
      .filterIsInstance<SwVisualEditingLineMarkerProvider>().first()
    val result = mutableListOf<LineMarkerInfo<*>>()
    provider.collectSlowLineMarkers(PsiTreeUtil.collectElements(psiFile) { true }.toList(), result)
    return result.filterIsInstance<SwVisualEditingActionLineMarker>()
  }

  private fun turnVisualEditing(on: Boolean) {
    val settings = SwaggerSettings.getInstance(project)
    settings.state.visualEditingEnabled = on
    project.messageBus.syncPublisher(SwSettingsChangedListener.TOPIC).settingsChanged(settings)
  }

  // With visual editing on, the registered provider marks the keys that take a new node; a click on the marker of
  // "paths" inserts a new path (its variable at the template's default) into the paths object, and the JSON stays valid.
  @Test
  fun `a click on the paths marker inserts a new path into the specification`() {
    val file = write("api.json", spec)
    assertTrue(markersOf(file).isEmpty(), "no markers while visual editing is off")
    turnVisualEditing(true)

    val markers = markersOf(file)
    val pathsMarker = markers.single { it.element!!.text == "\"paths\"" }
    assertEquals("Add new path into 'paths'", pathsMarker.lineMarkerTooltip)
    assertEquals("Add new operation before 'get'", markers.single { it.element!!.text == "\"get\"" }.lineMarkerTooltip)

    FileEditorManager.getInstance(project).openFile(file, true)
    pathsMarker.navigationHandler.navigate(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), pathsMarker.element)

    val paths = ObjectMapper().readTree(FileDocumentManager.getInstance().getDocument(file)!!.text)["paths"]
    assertEquals(listOf("/path", "/pets"), paths.fieldNames().asSequence().toList())
  }

  // The mouse listeners that the registered startup activity attaches once visual editing is turned on show a
  // marker's "+" while the mouse is over the lines its element owns (up to its first nested element), and hide it elsewhere.
  @Test
  fun `hovering the lines of an element shows its marker's add icon`() {
    val file = write("api.json", spec)
    turnVisualEditing(true)
    val pathsMarker = markersOf(file).single { it.element!!.text == "\"paths\"" }
    val icon = pathsMarker.createGutterRenderer().icon as LayeredIcon
    val editor = (FileEditorManager.getInstance(project).openFile(file, true).first { it is TextEditor } as TextEditor).editor
    val document = editor.document
    val pathsLine = document.getLineNumber(spec.indexOf("\"paths\""))
    val getLine = document.getLineNumber(spec.indexOf("\"get\""))

    fun hoverUntil(line: Int, visible: Boolean) {
      val event = EditorMouseEvent(editor, MouseEvent(editor.contentComponent, MouseEvent.MOUSE_MOVED, 0, 0, 5, editor.visualLineToY(line) + 1, 0, false))
      val deadline = System.currentTimeMillis() + 20_000
      while (icon.isLayerEnabled(1) != visible && System.currentTimeMillis() < deadline) {
        EditorFactory.getInstance().eventMulticaster.fireMouseMoved(event)
        Thread.sleep(20)
      }
      assertEquals(visible, icon.isLayerEnabled(1), "add icon visible with the mouse on line $line")
    }

    hoverUntil(pathsLine, true)
    hoverUntil(getLine, false)
    hoverUntil(pathsLine, true)

    // the settings changed again while on keep one set of listeners, so turning visual editing off stops the hovering
    hoverUntil(getLine, false)
    turnVisualEditing(true)
    turnVisualEditing(false)
    val event = EditorMouseEvent(editor, MouseEvent(editor.contentComponent, MouseEvent.MOUSE_MOVED, 0, 0, 5, editor.visualLineToY(pathsLine) + 1, 0, false))
    repeat(50) { EditorFactory.getInstance().eventMulticaster.fireMouseMoved(event); Thread.sleep(20) }
    assertFalse(icon.isLayerEnabled(1))
  }

  // YAML: a click on the marker of "post" adds a new operation before "post", as its sibling, indented by YAML's two spaces.
  @Test
  fun `a click on an operation marker in YAML inserts an operation before it`() {
    val text = "openapi: 3.0.3\npaths:\n  /pets:\n    get:\n      responses: {}\n    post:\n      responses: {}\n"
    val file = write("api.yaml", text)
    turnVisualEditing(true)
    val postMarker = markersOf(file).single { it.element!!.text.startsWith("post") }
    assertEquals("Add new operation before 'post'", postMarker.lineMarkerTooltip)

    FileEditorManager.getInstance(project).openFile(file, true)
    postMarker.navigationHandler.navigate(MouseEvent(JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false), postMarker.element)

    val result = FileDocumentManager.getInstance().getDocument(file)!!.text
    val lines = result.lines()
    val post = lines.indexOf("    post:")
    val added = lines.subList(lines.indexOf("      responses: {}") + 1, post)
    assertTrue(added.isNotEmpty() && added.first().matches(Regex("    [a-z]+:.*")), result)
    assertTrue(added.drop(1).all { it.isEmpty() || it.startsWith("      ") }, result)
  }
}
