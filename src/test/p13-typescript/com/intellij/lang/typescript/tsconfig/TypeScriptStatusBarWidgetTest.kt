/*
 * Builds the TypeScript status bar widget from its registered factory and adds it to a status bar.
 * It then opens a plain text file and a .ts file in turn, checking the widget's visibility and
 * label after each.
 */
package com.intellij.lang.typescript.tsconfig

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl
import com.intellij.openapi.util.Disposer
import host.Launcher
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The registered factory's widget shows the TypeScript service's status for a TypeScript file in the selected editor,
 * and hides for a file no TypeScript service takes while no service has started.
 */
class TypeScriptStatusBarWidgetTest {
  @Test
  fun `the widget shows the service status for a TypeScript file only`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("a.ts"), "let a = 1;\n")
    Files.writeString(folder.resolve("notes.txt"), "notes\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // Exactly one registered status bar factory must carry the widget's ID, because single fails
    // the test on none or on several.
    val factory = Registry.extensionList("com.intellij.statusBarWidgetFactory").filterIsInstance<StatusBarWidgetFactory>()
      .single { it.id == TypeScriptStatusBarWidget.ID }
    val widget = factory.createWidget(project) as TypeScriptStatusBarWidget
    IdeStatusBarImpl(project).addWidget(widget)
    val fileSystem = LocalFileSystem.getInstance()

    // Opening with focus selects the file's editor, the one the widget reports on; notes.txt is
    // not a TypeScript file.
    FileEditorManager.getInstance(project).openFile(fileSystem.findFileByNioFile(folder.resolve("notes.txt"))!!, true)
    // update is called directly after each open so that the check sees the state for the newly
    // selected file.
    widget.update()
    assertFalse(widget.component.isVisible)

    FileEditorManager.getInstance(project).openFile(fileSystem.findFileByNioFile(folder.resolve("a.ts"))!!, true)
    widget.update()
    assertTrue(widget.component.isVisible)
    // The label is the JavaScript bundle's simple name for the TypeScript language, read as the
    // JLabel's text.
    assertEquals(JavaScriptBundle.message("typescript.language.simple.name"), (widget.component as javax.swing.JLabel).text)
    Disposer.dispose(widget)
  }
}
