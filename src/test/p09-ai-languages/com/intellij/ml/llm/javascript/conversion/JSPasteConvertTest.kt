package com.intellij.ml.llm.javascript.conversion

import com.intellij.codeInsight.editorActions.CopyPastePostProcessor
import com.intellij.codeInsight.editorActions.TextBlockTransferableData
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.lang.javascript.dialects.JSLanguageLevel
import com.intellij.lang.javascript.settings.JSRootConfiguration
import com.intellij.ml.llm.conversion.data.PastePsiFileData
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialog
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.python.PythonLanguage
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Paste conversion with the JavaScript parser: a pasted snippet that the parser rejects is offered for conversion, one it accepts is not. */
class JSPasteConvertTest {
  @Test
  fun `a Python snippet pasted into a JavaScript file is offered for conversion, a snippet JavaScript parses is not`(@TempDir folder: Path) {
    val source = Files.writeString(folder.resolve("app.js"), "function main() {\n}\n\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // an ES5 project, so app.js is of plain JavaScript: the conversion registry knows JavaScript by the id "JavaScript" alone
    JSRootConfiguration.getInstance(project).storeLanguageLevelAndUpdateCaches(JSLanguageLevel.ES5)
    val virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(source)!!
    val document = FileDocumentManager.getInstance().getDocument(virtualFile)!!
    val editor = EditorFactory.getInstance().createEditor(document, project, virtualFile, false)
    val processor = ExtensionPointName<CopyPastePostProcessor<TextBlockTransferableData>>("com.intellij.copyPastePostProcessor").extensionList
      .single { it.javaClass.simpleName == "PasteConvertCopyPasteProcessor" }
    val asked = mutableListOf<String>()
    val previousDialog = TestDialogManager.setTestDialog(TestDialog { asked.add(it); Messages.CANCEL })
    val unitTestMode = PluginManagerCore.isUnitTestMode
    PluginManagerCore.isUnitTestMode = true
    try {
      // the host's paste: the text goes in at the start of an empty line, then the processor gets the copied file's data
      // (copied from a .py file, whose language the Python plug-in gives)
      fun paste(text: String) {
        val start = document.textLength
        document.insertString(start, text)
        val copied = PastePsiFileData(PythonLanguage.INSTANCE, "py", folder.resolve("calc.py").toString(), text)
        processor.processTransferableData(project, editor, document.createRangeMarker(start, document.textLength), document.textLength,
                                          Ref(false), mutableListOf(copied))
      }
      paste("total = add(1, 2) + add(3, 4)\n")
      assertEquals(emptyList<String>(), asked)
      paste("def add(a, b):\n    return a + b\n")
      assertEquals(listOf("The pasted code looks like Python. Convert it to JavaScript with AI Assistant?"), asked)
    }
    finally {
      PluginManagerCore.isUnitTestMode = unitTestMode
      TestDialogManager.setTestDialog(previousDialog)
    }
  }
}
