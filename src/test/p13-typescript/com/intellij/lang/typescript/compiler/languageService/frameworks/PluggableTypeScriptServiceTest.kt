/*
 * Runs a real tsserver through PluggableTypeScriptService, using a framework tsserver plugin that
 * is loaded from a package folder on disk. The test is skipped when node or an installed
 * TypeScript cannot be found. It writes a plugin that prefixes every quick info, and sets up a
 * project whose node_modules/typescript links to the installed package. It then builds the service
 * from a downloader that points at that plugin folder, together with a dependency check that
 * rejects b.ts. Disabling is checked per file, then a.ts is highlighted and its quick info must
 * carry the plugin's prefix.
 */
package com.intellij.lang.typescript.compiler.languageService.frameworks

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.languageService.TsServer
import com.intellij.lang.typescript.lsp.LspServerDownloader
import com.intellij.lang.typescript.lsp.LspServerPackageDescriptor
import com.intellij.lang.typescript.lsp.createPackageRef
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

class PluggableTypeScriptServiceTest {
  @Test
  fun `tsserver runs with the framework's global plugin from its package folder, and only for files whose dependencies are ready`(@TempDir folder: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    // assumeTrue skips the test rather than failing it when node is absent.
    assumeTrue(node != null, "node is not installed")
    val tsserver = TsServer.installed
    assumeTrue(tsserver != null, "typescript could not be installed from npm")
    // the framework's tsserver plugin, in the package folder the user chose: it marks every quick info
    val plugin = Files.createDirectories(folder.resolve("plugin/node_modules/framework-ts-plugin"))
    Files.writeString(plugin.resolve("index.js"), """
      module.exports = () => ({create(info) {
        const service = Object.create(info.languageService);
        service.getQuickInfoAtPosition = (file, position) => {
          const quickInfo = info.languageService.getQuickInfoAtPosition(file, position);
          if (quickInfo) quickInfo.displayParts = [{text: 'framework: ', kind: 'text'}, ...quickInfo.displayParts];
          return quickInfo;
        };
        return service;
      }});
    """.trimIndent())
    val project = folder.resolve("project")
    Files.createDirectories(project.resolve("node_modules"))
    // Links the folder two levels above the installed tsserver file as the project's own
    // typescript package.
    Files.createSymbolicLink(project.resolve("node_modules/typescript"), tsserver!!.parent.parent)
    Files.writeString(project.resolve("package.json"), """{"devDependencies": {"typescript": "5.0"}}""")
    Files.writeString(project.resolve("tsconfig.json"), """{"compilerOptions": {"strict": true}}""")
    val path = Files.writeString(project.resolve("a.ts"), "const count: number = 1;\n").toString()
    val ideProject = Launcher.run(arrayOf(project.toString())) {}.project!!
    // The service runs with the node interpreter found on the PATH.
    TypeScriptCompilerSettings.getSettings(ideProject).nodeInterpreterRefName = node!!.referenceName
    val file = LocalFileSystem.getInstance().findFileByPath(path)!!

    // getSelectedPackageRef is overridden so the package ref resolves to the plugin folder written
    // above, using the descriptor's package name.
    val downloader = object : LspServerDownloader(LspServerPackageDescriptor("framework-ts-plugin", "1.0.0", "")) {
      override fun getSelectedPackageRef(project: Project) = createPackageRef(folder.resolve("plugin").toString(), packageDescriptor.serverPackage)
    }
    val service = object : PluggableTypeScriptService(ideProject, DownloadableTypeScriptServicePlugin("Framework", downloader)) {
      override fun hasDependenciesReady(context: VirtualFile): Boolean = context.name != "b.ts"
    }
    try {
      assertFalse(service.isDisabledByContext(file))
      assertTrue(service.isDisabledByContext(LocalFileSystem.getInstance().findFileByPath(Files.writeString(project.resolve("b.ts"), "").toString())!!))
      FileEditorManager.getInstance(ideProject).openFile(file, false)
      // PSI lookups and service calls are made inside read actions.
      val psiFile = ReadAction.compute<_, Throwable> { PsiManager.getInstance(ideProject).findFile(file)!! }
      // Waits up to 60 seconds for highlighting to finish before the quick info request is sent.
      ReadAction.compute<_, Throwable> { service.highlight(psiFile) }!!.get(60, TimeUnit.SECONDS)
      // Offset 6 in "const count: number = 1;" is the "c" of count, so quick info describes the
      // constant.
      val info = ReadAction.compute<_, Throwable> { service.getQuickInfoAt(psiFile.findElementAt(6)!!, file) }!!.get(60, TimeUnit.SECONDS)
      assertEquals("framework: const count: number", info!!.displayString)
    }
    finally {
      // Disposed in finally so the service is shut down even when an assertion fails.
      service.dispose()
    }
  }
}
