/*
 * Runs a pinned TypeScript language server through the LSP support. A test Provider, registered
 * for the run, starts a Descriptor for each opened .ts file. The Downloader fetches
 * typescript-language-server into a system folder redirected under the temporary folder, and
 * Service, a BaseLspTypeScriptService tied to Provider, reads errors, quick info and completion
 * back. The second test builds downloaders over a hand-made package folder to check how a chosen
 * path gives the executable and the version. The registry value, server manager, extension and
 * system property are put back in finally.
 */
package com.intellij.lang.typescript.lsp

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.lang.typescript.compiler.languageService.TsServer
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptQuickInfoResponse
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspServerManager
import com.intellij.platform.lsp.api.LspServerSupportProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Launcher
import com.intellij.openapi.util.registry.Registry
import org.eclipse.lsp4j.MarkupContent
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

class LspTypeScriptServiceTest {
  @Test
  fun `the pinned language server is downloaded and located, then the LSP-based service reads back its errors, quick info and completion`(@TempDir folder: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "node is not installed")
    val tsserver = TsServer.installed
    assumeTrue(tsserver != null, "typescript could not be installed from npm")
    // the project's own typescript, which the language server runs
    Files.createDirectories(folder.resolve("project/node_modules"))
    Files.createSymbolicLink(folder.resolve("project/node_modules/typescript"), tsserver!!.parent.parent)
    Files.writeString(folder.resolve("project/tsconfig.json"), """{"compilerOptions": {"strict": true}}""")
    val text = "const count: number = \"one\";\ncount.toFixed();\n"
    val path = Files.writeString(folder.resolve("project/a.ts"), text).toString()
    // The old value is kept so finally can restore it, or clear the property if none was set. The
    // new value makes the download land under the temporary folder.
    val systemPath = System.getProperty("idea.system.path")
    System.setProperty("idea.system.path", folder.resolve("system").toString())
    // Registered before the project opens and unregistered in finally.
    host.Registry.registerExtension(LspServerManager.EP_NAME.name, Provider)
    val project = Launcher.run(arrayOf(folder.resolve("project").toString())) {}.project!!
    try {
      NodeJsInterpreterManager.getInstance(project).setInterpreterRef(NodeJsInterpreterRef.create(node!!))
      // the pinned package is not there yet, so asking for it schedules its download
      assertNull(DOWNLOADER.getExecutableOrRefresh(project))
      project.service<LspDownloadService>().flush()
      // waitFor polls for up to 180 seconds until the reported executable is a regular file. A
      // timeout gives null, which skips the test.
      val executable = waitFor(180) { DOWNLOADER.getExecutable(project)?.takeIf { Files.isRegularFile(Path.of(it)) } }
      assumeTrue(executable != null, "typescript-language-server could not be installed from npm")
      // The path is built from the system folder, javascript/typings-auto, the package name and
      // pinned version 4.4.1, node_modules, the package name again, and the descriptor's
      // /lib/cli.mjs.
      assertEquals(folder.resolve("system/javascript/typings-auto/typescript-language-server/4.4.1/node_modules/typescript-language-server/lib/cli.mjs").toString(), executable)

      // the server started for the open file answers through the service
      val file = LocalFileSystem.getInstance().refreshAndFindFileByPath(path)!!
      FileEditorManager.getInstance(project).openFile(file, false)
      val psiFile = ReadAction.compute<PsiFile, Throwable> { PsiManager.getInstance(project).findFile(file)!! }
      val service = Service(project)
      // code fragments of tooltips are plain text here: their highlighter (p11's JSTooltipWithHtmlHighlighterImpl) is not in the build
      Registry.get("ts.highlightCodeInErrorTooltips.enabled").setValue(false)
      // highlight may first return an empty list while the server starts. ifEmpty turns that list
      // into null so waitFor tries again, and each try waits up to 60 seconds for its result.
      val errors = waitFor(60) { ReadAction.compute<_, Throwable> { service.highlight(psiFile) }!!.get(60, TimeUnit.SECONDS).ifEmpty { null } }!!
      val error = errors.single() as LspAnnotationError
      assertEquals("TypeScript LSP: Type 'string' is not assignable to type 'number'.", error.description)
      assertEquals("error", error.category)
      assertEquals(0 to 6, error.line to error.column)
      assertEquals("TypeScript LSP 4.4.1", service.statusText)
      // Offset 6 is the c of count. displayString comes from createQuickInfoResponse, which copies
      // the server's markup.
      val info = ReadAction.compute<_, Throwable> { service.getQuickInfoAt(psiFile.findElementAt(6)!!, file) }.get(60, TimeUnit.SECONDS)
      assertTrue(info!!.displayString!!.contains("const count: number"), info.displayString)
      // the server's completion items after `count.`, as the service's lookup elements
      val document = FileDocumentManager.getInstance().getDocument(file)!!
      val offset = text.indexOf("toFixed")
      val items = service.getCompletionItems(file, document, offset, CompletionParameters(offset))!!.get(60, TimeUnit.SECONDS)
      val lookupStrings = ArrayList<String>()
      // The result set's consumer only records the lookup string of each element.
      service.processCompletionEntries(document, offset, CompletionResultSet("") { lookupStrings.add(it.lookupString) }, items)
      assertTrue("toFixed" in lookupStrings && "toPrecision" in lookupStrings, lookupStrings.toString())
    }
    finally {
      Registry.get("ts.highlightCodeInErrorTooltips.enabled").setValue(true)
      LspServerManager.getInstance(project).dispose()
      host.Registry.unregisterExtension(LspServerManager.EP_NAME.name, Provider)
      if (systemPath == null) System.clearProperty("idea.system.path") else System.setProperty("idea.system.path", systemPath)
    }
  }

  @Test
  fun `a chosen server path is completed with the package's script path, and its package json gives the version`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val packageFolder = Files.createDirectories(folder.resolve("custom/typescript-language-server/lib"))
    Files.writeString(packageFolder.parent.resolve("package.json"), """{"name": "typescript-language-server", "version": "4.3.0"}""")
    Files.writeString(packageFolder.resolve("cli.mjs"), "")
    // Both the package folder and the script inside it are tried as the chosen path, and each must
    // yield the same cli.mjs path.
    for (chosen in listOf(packageFolder.parent.toString(), packageFolder.resolve("cli.mjs").toString())) {
      val downloader = object : LspServerDownloader(DOWNLOADER.packageDescriptor) {
        // getSelectedPackageRef returns a ref built from the chosen path and the descriptor's
        // server package.
        override fun getSelectedPackageRef(project: Project) = createPackageRef(chosen, packageDescriptor.serverPackage)
      }
      assertEquals(packageFolder.resolve("cli.mjs").toString(), downloader.getExecutable(project))
      // Refreshing the virtual file system makes the freshly written script visible before the
      // version is read from package.json.
      LocalFileSystem.getInstance().refreshAndFindFileByPath(packageFolder.resolve("cli.mjs").toString())
      assertEquals("4.3.0", downloader.calculateVersion(project).rawVersion)
    }
    // the default package gives its pinned version
    assertEquals("4.4.1", DOWNLOADER.calculateVersion(project).rawVersion)
  }

  /**
   * Calls value every 200 ms and returns its first non-null result. Once the given seconds have
   * passed it returns null, though a slow call can overrun the deadline by its own duration.
   */
  private fun <T> waitFor(seconds: Long, value: () -> T?): T? {
    val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
    while (System.nanoTime() < end) {
      value()?.let { return it }
      Thread.sleep(200)
    }
    return null
  }

  /**
   * The one package descriptor shared by the Descriptor and by both tests: the package name, the
   * pinned version 4.4.1 and the script path inside the package.
   */
  private object Downloader : LspServerDownloader(LspServerPackageDescriptor("typescript-language-server", "4.4.1", "/lib/cli.mjs"))

  private val DOWNLOADER: LspServerDownloader = Downloader

  class Descriptor(project: Project) : JSFrameworkLspServerDescriptor(project, Downloader, "TypeScript LSP") {
    override fun isSupportedFile(file: VirtualFile): Boolean = file.extension == "ts"
  }

  object Provider : LspServerSupportProvider {
    override fun fileOpened(project: Project, file: VirtualFile, serverStarter: LspServerSupportProvider.LspServerStarter) {
      if (file.extension == "ts") serverStarter.ensureServerStarted(Descriptor(project))
    }
  }

  /**
   * Its name equals the prefix expected in the error description and the status text.
   */
  class Service(project: Project) : BaseLspTypeScriptService(project, Provider::class.java) {
    override val name: String = "TypeScript LSP"

    override fun canHighlight(file: PsiFile): Boolean = true

    override fun isAcceptable(file: VirtualFile): Boolean = file.extension == "ts"

    /**
     * Only the markup's raw value is kept, as displayString, which the first test searches.
     */
    override fun createQuickInfoResponse(markupContent: MarkupContent) = TypeScriptQuickInfoResponse().apply { displayString = markupContent.value }
  }
}
