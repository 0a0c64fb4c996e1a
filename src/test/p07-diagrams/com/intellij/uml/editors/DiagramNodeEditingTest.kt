/*
 * Tests in-place node editing and the diagram tab title. The editing manager opens an editor for a
 * builder and reports it as the current component. After the edit stops, it still answers
 * background data requests from the last editor's value until dropLastActiveNodeEditor clears it.
 * The tab test finds the diagram title provider among registered extensions by class name.
 */
package com.intellij.uml.editors

import com.intellij.diagram.DiagramNodeEditingManager
import com.intellij.diagram.DiagramNodeEditor
import com.intellij.diagram.TestDiagram
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.pom.Navigatable
import com.intellij.uml.UmlVirtualFileSystem
import host.HostProject
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.JTextField

class DiagramNodeEditingTest {
  @TempDir
  lateinit var dir: Path

  /**
   * A minimal editor that records whether it was committed or cancelled; stopCellEditing always
   * accepts the edit.
   */
  private class TextEditor(val value: Any) : DiagramNodeEditor {
    val field = JTextField()
    var committed = false
    var cancelled = false
    override fun getEditorComponent() = field
    override fun getEditedValue() = value
    override fun stopCellEditing(): Boolean = true.also { committed = true }
    override fun cancelCellEditing() { cancelled = true }
  }

  @Test
  fun `editing a node in place keeps the edited value for data requests after the edit ends`() {
    val manager = DiagramNodeEditingManager.getInstance()
    val builder = TestDiagram().builder
    val navigatable = object : Navigatable {
      override fun navigate(requestFocus: Boolean) {}
      override fun canNavigate() = true
      override fun canNavigateToSource() = true
    }
    val editor = TextEditor(navigatable)
    manager.startEditing(editor, builder)
    assertTrue(manager.isEditing)
    assertSame(editor.field, manager.currentEditorComponent)

    manager.stopEditing(builder)
    // Stopping the edit commits through stopCellEditing rather than cancelling.
    assertTrue(editor.committed)
    assertFalse(manager.isEditing)
    // The background provider is served from the last editor's edited value, the navigatable. It
    // returns that value as the navigatable array and no PSI element.
    val slow = manager.getData(PlatformCoreDataKeys.BGT_DATA_PROVIDER.name) as DataProvider
    assertEquals(listOf(navigatable), (slow.getData(CommonDataKeys.NAVIGATABLE_ARRAY.name) as Array<*>).toList())
    assertNull(slow.getData(CommonDataKeys.PSI_ELEMENT.name))

    manager.dropLastActiveNodeEditor()
    // Once the last editor is dropped, no background data provider is offered.
    assertNull(manager.getData(PlatformCoreDataKeys.BGT_DATA_PROVIDER.name))
  }

  @Test
  fun `a diagram tab is titled with the diagram file's presentable name`() {
    val provider = Registry.extensionList("com.intellij.editorTabTitleProvider")
      .single { it.javaClass.name == "com.intellij.uml.editors.DiagramEditorTabTitleProvider" } as EditorTabTitleProvider
    val file = VirtualFileManager.getInstance().findFileByUrl("uml://Test/com.example.Tab") as UmlVirtualFileSystem.UmlVirtualFile
    // The presentable name is set by hand, so a matching title can only come from it.
    file.presentableName = "Tab diagram"
    assertEquals("Tab diagram", provider.getEditorTabTitle(HostProject(dir), file))
  }
}
