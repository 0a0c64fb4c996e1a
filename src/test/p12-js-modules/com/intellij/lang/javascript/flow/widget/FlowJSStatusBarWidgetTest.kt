/*
 * Checks the status bar widget made by the registered factory with id "FlowJSInfo". The first test
 * lays out a Flow project next to a plain file and sets a fake flow executable. It opens the @flow
 * file, adds the widget to a status bar and reads the widget's visibility after each explicit
 * update. The widget stays hidden until the server manager holds a server, which only asking for
 * the @flow file's service makes. The second test builds the widget's popup and reads the action
 * names of its rows.
 */
package com.intellij.lang.javascript.flow.widget

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.flow.FlowJSServerManager
import com.intellij.lang.javascript.flow.FlowJSSettingsManager
import com.intellij.lang.javascript.flow.lsp.FlowJSLspService
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl
import com.intellij.psi.PsiManager
import com.intellij.util.ui.UIUtil
import host.Launcher
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JList

/**
 * The registered factory's widget stays hidden until a Flow server exists; asking for the server of a @flow file under
 * a .flowconfig (with a Flow executable set) makes one, and the widget shows. A file outside the Flow project gets none.
 */
class FlowJSStatusBarWidgetTest {
  @Test
  fun `the widget shows once a Flow server exists for a @flow file`(@TempDir folder: Path) {
    val flowProject = Files.createDirectories(folder.resolve("app"))
    Files.writeString(flowProject.resolve(".flowconfig"), "[options]\n")
    Files.writeString(flowProject.resolve("a.js"), "// @flow\nlet a: number = 1;\n")
    Files.writeString(folder.resolve("other.js"), "let b = 2;\n")
    // The script only exits, since this test needs the server object to exist, not to run.
    val flow = Files.writeString(folder.resolve("flow"), "#!/bin/sh\nexit 0\n")
    flow.toFile().setExecutable(true)
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    FlowJSSettingsManager.getInstance(project).rawSettings.flowPath = flow.toString()

    val factory = Registry.extensionList("com.intellij.statusBarWidgetFactory").filterIsInstance<StatusBarWidgetFactory>()
      .single { it.id == "FlowJSInfo" }
    assertEquals(JavaScriptBundle.message("flow.js.widget.display.name"), factory.displayName)
    val widget = factory.createWidget(project) as FlowJSStatusBarWidget
    IdeStatusBarImpl(project).addWidget(widget)
    val fileSystem = LocalFileSystem.getInstance()
    val flowFile = fileSystem.findFileByNioFile(flowProject.resolve("a.js"))!!
    FileEditorManager.getInstance(project).openFile(flowFile, true)
    // Visibility is read each time after an explicit update call.
    widget.update()
    assertFalse(widget.component.isVisible)

    val psiManager = PsiManager.getInstance(project)
    // For other.js, which lies outside the .flowconfig folder, the lookup with false returns null
    // and makes no server, so the widget stays hidden.
    assertNull(FlowJSServerManager.getService(psiManager.findFile(fileSystem.findFileByNioFile(folder.resolve("other.js"))!!)!!, false))
    widget.update()
    assertFalse(widget.component.isVisible)

    // not started yet: none for a caller that needs a running server, but the server is made
    assertNull(FlowJSServerManager.getService(psiManager.findFile(flowFile)!!))
    // Exactly one server exists, made by the previous lookup even though that lookup returned
    // null.
    val server = FlowJSServerManager.getInstance(project).allServers.single()
    assertTrue(server is FlowJSLspService)
    // Both sides go through toRealPath, so symbolic links in the temp path cannot make equal
    // folders differ.
    assertEquals(flowProject.toRealPath().toString(), server.config.configDirectory.toNioPath().toRealPath().toString())
    widget.update()
    assertTrue(widget.component.isVisible)
    // The component is a JLabel whose text is the bundle's widget name.
    assertEquals(JavaScriptBundle.message("flow.js.widget.name"), (widget.component as javax.swing.JLabel).text)
    Disposer.dispose(widget)
    Disposer.dispose(server)
  }

  @Test
  fun `the widget's popup restarts the servers from its first row and opens the settings from its second`(@TempDir folder: Path) {
    // The popup rows need no Flow setup, so the project is empty.
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val factory = Registry.extensionList("com.intellij.statusBarWidgetFactory").filterIsInstance<StatusBarWidgetFactory>()
      .single { it.id == "FlowJSInfo" }
    val widget = factory.createWidget(project) as FlowJSStatusBarWidget

    // The popup content is searched for its first JList, whose model holds AnAction rows.
    val list = UIUtil.findComponentOfType(widget.createPopup(DataContext.EMPTY_CONTEXT).content, JList::class.java)!!
    val rows = List(list.model.size) { (list.model.getElementAt(it) as AnAction).templateText }
    // The first row restarts the servers, and the second opens the Flow settings.
    assertEquals(listOf("Restart Flow Servers", JavaScriptBundle.message("flow.js.show.settings")), rows)
    Disposer.dispose(widget)
  }
}
