/*
 * Tests when the Tailwind language-server provider starts a server and how the resulting
 * descriptor is configured. The first test drives the provider by hand through fileOpened with a
 * starter that only records descriptors. It changes the Node.js interpreter and the installed
 * packages between calls to see which conditions allow a start. The second test installs
 * tailwindcss from npm and starts the bundled server for an open page. It then polls for
 * completion items until the server has read the project's config.
 */
package com.intellij.tailwind.lsp

import com.google.gson.JsonObject
import com.intellij.execution.ExecutionException
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.lsp.api.LspServerDescriptor
import com.intellij.platform.lsp.api.LspServerManager
import com.intellij.platform.lsp.api.LspServerSupportProvider
import com.intellij.platform.lsp.impl.LspServerImpl
import com.intellij.tailwind.settings.TailwindSettings
import host.Launcher
import org.eclipse.lsp4j.ConfigurationItem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

class TailwindLspServerSupportProviderTest {
  @Test
  fun `a project with tailwindcss installed gets one server for its folder, configured from the settings`(@TempDir root: Path) {
    // The dependency is declared, but node_modules is still empty at this point.
    Files.writeString(root.resolve("package.json"), """{"name": "site", "devDependencies": {"tailwindcss": "^3.4.0"}}""")
    Files.writeString(root.resolve("app.js"), "")
    Files.writeString(root.resolve("page.twig"), "")
    Files.writeString(root.resolve("notes.txt"), "")
    val project = Launcher.run(arrayOf(root.toString())) {}.project!!
    val fs = LocalFileSystem.getInstance()
    // Registers the package.json with the manager, and refreshAndFindFileByNioFile makes the newly
    // written file visible to the VFS first.
    PackageJsonFileManager.getInstance(project).onPackageJsonAdded(fs.refreshAndFindFileByNioFile(root.resolve("package.json"))!!)
    TailwindSettings.getInstance(project).lspConfiguration = """{"includeLanguages": {"twig": "html"}}"""
    val provider = LspServerManager.EP_NAME.extensionList.filterIsInstance<TailwindLspServerSupportProvider>().single()
    val started = mutableListOf<LspServerDescriptor>()
    // Records each requested descriptor instead of launching a process, so the test can count the
    // starts.
    val starter = object : LspServerSupportProvider.LspServerStarter {
      override fun ensureServerStarted(descriptor: LspServerDescriptor) {
        started += descriptor
      }
    }
    val script = fs.refreshAndFindFileByNioFile(root.resolve("app.js"))!!

    // without a local Node.js, or before tailwindcss is installed, no server starts
    provider.fileOpened(project, script, starter)
    // A path ref is set so that the next call fails only because tailwindcss is not installed yet.
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("/usr/bin/node"))
    provider.fileOpened(project, script, starter)
    assertEquals(emptyList<LspServerDescriptor>(), started)

    // An installed package is modelled by its package.json under node_modules, refreshed into the
    // VFS so the provider can find it.
    val tailwind = Files.createDirectories(root.resolve("node_modules/tailwindcss"))
    Files.writeString(tailwind.resolve("package.json"), """{"name": "tailwindcss", "version": "3.4.1"}""")
    fs.refreshAndFindFileByNioFile(tailwind.resolve("package.json"))
    // A plain-text file triggers no start even now; started.single() then proves the script
    // started exactly one server.
    provider.fileOpened(project, fs.refreshAndFindFileByNioFile(root.resolve("notes.txt"))!!, starter)
    provider.fileOpened(project, script, starter)
    val descriptor = started.single()
    assertEquals(listOf(fs.findFileByNioFile(root)), descriptor.roots.toList())
    // the user's custom language (twig) is served as well; plain text is not
    assertTrue(descriptor.isSupportedFile(fs.refreshAndFindFileByNioFile(root.resolve("page.twig"))!!))
    assertFalse(descriptor.isSupportedFile(fs.findFileByNioFile(root.resolve("notes.txt"))!!))
    // The custom-language mapping from the settings is passed at initialisation under
    // userLanguages.
    assertEquals("""{"userLanguages":{"twig":"html"}}""", descriptor.createInitializationOptions().toString())
    // The editor section yields a tab size of 4 in this project.
    assertEquals(4, (descriptor.getWorkspaceConfiguration(ConfigurationItem().apply { section = "editor" }) as JsonObject)["tabSize"].asInt)
    val tailwindSection = descriptor.getWorkspaceConfiguration(ConfigurationItem().apply { section = "tailwindCSS" }) as JsonObject
    assertEquals("html", tailwindSection["includeLanguages"].asJsonObject["twig"].asString)

    // the server runs only under a local (or WSL) Node.js
    NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create("remote://node"))
    // The check happens when the process is started, so the descriptor built under a local
    // interpreter still rejects a remote one.
    assertEquals("A local or WSL Node.js interpreter is needed to run the Tailwind CSS language server",
                 assertThrows<ExecutionException> { descriptor.startServerProcess() }.message)
  }

  @Test
  @Timeout(value = 240, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  fun `the server the build puts in the resources starts for an open page and completes Tailwind's class names`(@TempDir root: Path) {
    // Skips the test instead of failing it when node is not on the PATH.
    assumeTrue(NodeJsLocalInterpreterType.findNodeInPath() != null, "node is not installed")
    Files.writeString(root.resolve("package.json"), """{"name": "site", "devDependencies": {"tailwindcss": "3.4.17"}}""")
    // runCatching turns a missing npm executable into null, and discarding the output stops the
    // child from blocking on a full pipe.
    val npm = runCatching {
      ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "--silent").directory(root.toFile())
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    }.getOrNull()
    // Waits at most 180 seconds for npm, which leaves room for the rest of the test within the
    // 240-second timeout.
    assumeTrue(npm != null && npm.waitFor(180, TimeUnit.SECONDS) && npm.exitValue() == 0, "tailwindcss could not be installed from npm")
    // The content glob points the server at the HTML files in the folder.
    Files.writeString(root.resolve("tailwind.config.js"), "module.exports = {content: [\"./*.html\"]};\n")
    val text = "<div class=\"bg-re\"></div>\n"
    val page = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(root.resolve("index.html"), text))!!
    val project = Launcher.run(arrayOf(root.toString())) {}.project!!
    // Opening the page in an editor is what makes the provider start its server; single() requires
    // exactly one.
    FileEditorManager.getInstance(project).openFile(page, true)
    val server = LspServerManager.getInstance(project).getServersForProvider(TailwindLspServerSupportProvider::class.java).single() as LspServerImpl
    try {
      assertTrue(server.isRunning)
      // the server reads the project's config after it starts: until then it completes nothing
      var labels = emptyList<String>()
      // Polls every 500 ms for up to 60 seconds; the offset is 12 + 5 = 17, just after "bg-re".
      val deadline = System.currentTimeMillis() + 60_000
      while (labels.isEmpty() && System.currentTimeMillis() < deadline) {
        labels = server.requestExecutor.getCompletionItems(page, text.indexOf("bg-re") + 5, false).map { it.label }
        if (labels.isEmpty()) Thread.sleep(500)
      }
      // On failure, the message shows the first 20 labels received.
      assertTrue("bg-red-500" in labels, labels.take(20).toString())
    }
    finally {
      // Stops the Node.js process even when an assertion fails.
      server.stop()
    }
  }
}
