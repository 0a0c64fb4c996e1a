/*
 * Exercises chat tools from SmartChatEndpointProvider, looked up by function name. Each tool is
 * called with a JSON argument string and a project opened on a temporary folder. read_file is
 * tried on a text file, a binary file, a file outside the project, a missing file and an oversized
 * one. The editor tools are checked with no focused editor. The current-file and open-files tools
 * are checked before and after a file is opened. Results are compared as whole FunctionCallResult
 * values, through their response text, or by error type.
 */
package com.intellij.ml.llm.smartChat.endpoints

import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallResult
import com.intellij.ml.llm.core.chat.session.ChatSessionStorage
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class ReadFileEndpointTest {
  @Test
  fun `the read_file tool returns project text files whole and refuses missing, outside, binary or oversized ones`(
    @TempDir folder: Path, @TempDir outside: Path,
  ) = runBlocking {
    // All files are written before the launcher runs, so they already exist in the folder the
    // project opens.
    val notes = Files.writeString(folder.resolve("notes.txt"), "first line\n")
    val image = Files.write(folder.resolve("logo.png"), byteArrayOf(1, 2, 3))
    // 210 KiB of text, which the tool is expected to reject as too large.
    val huge = Files.writeString(folder.resolve("huge.txt"), "x".repeat(210 * 1024))
    // Lives in a second temporary folder outside the project. The tool must report it as not found
    // rather than read it.
    val foreign = Files.writeString(outside.resolve("Secret.kt"), "val secret = 1\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val readFile = SmartChatEndpointProvider.getChatEndpoints().single { it.llmFunction.name == "read_file" }

    // Backslashes become forward slashes so Windows paths stay valid inside the JSON string, where
    // a single backslash would start an escape.
    suspend fun read(path: Path) = readFile.call("""{"pathToFile": "${path.toString().replace("\\", "/")}"}""", project)

    // A text file comes back whole, after a 'contents:' header and a blank line.
    assertEquals(FunctionCallResult.Success("contents:\n\nfirst line\n"), read(notes))
    assertEquals("Failed: file logo.png is non-textual", read(image).response)
    assertEquals("Failed: file not found", read(foreign).response)
    assertEquals("Failed: file not found", read(folder.resolve("Missing.kt")).response)
    assertEquals("File size is too large.", read(huge).response)
  }

  @Test
  fun `the editor tools are offered and get_code_at_caret answers no caret without a focused editor`(@TempDir folder: Path) = runBlocking {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val tools = SmartChatEndpointProvider.getChatEndpoints().filter { it.isAvailable(project, ChatSessionStorage.SourceAction.CUSTOM_CHAT) }
    // Only these two names are kept, so the check pins their relative order without depending on
    // the other tools.
    assertEquals(listOf("read_file", "get_code_at_caret"), tools.map { it.llmFunction.name }.filter { it == "read_file" || it == "get_code_at_caret" })
    val result = tools.single { it.llmFunction.name == "get_code_at_caret" }.call("{}", project)
    // No editor has focus in the fresh project, so the tool answers with a NoCarretError result
    // instead of throwing.
    assertTrue((result as FunctionCallResult.Error).error is NoCarretError)
  }

  @Test
  fun `the current-file tool reads the selected editor's file and get_opened_files lists the open files`(@TempDir folder: Path) = runBlocking {
    val main = Files.writeString(folder.resolve("main.txt"), "hello\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val tools = SmartChatEndpointProvider.getChatEndpoints().associateBy { it.llmFunction.name }
    val currentFile = tools.getValue("get_selected_current_file")
    // With no file opened yet, the tool fails with a message instead of contents.
    assertEquals("Failed: No currently opened files.", currentFile.call("{}", project).response)

    val mainFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(main)!!
    // Pins the text editor provider on the file, so openFile gives it a text editor and the tool
    // can read it.
    mainFile.putUserData(FileEditorProvider.KEY, TextEditorProvider.getInstance())
    FileEditorManager.getInstance(project).openFile(mainFile, true)
    assertEquals(FunctionCallResult.Success("contents:\n\nhello\n"), currentFile.call("{}", project))
    // With one file open, the answer is just that file's presentable URL.
    assertEquals(FunctionCallResult.Success(mainFile.presentableUrl), tools.getValue("get_opened_files").call("{}", project))
  }
}
