/*
 * Runs the registered TypeScriptDeclarativeTypeTypeHintsInlayProvider against a real tsserver. It
 * links an installed typescript package into a temporary project and points the compiler settings
 * at a node found on the path. It then waits for the service to highlight the file and collects
 * hints through a sink that records each offset and its rendered text. The collection runs twice,
 * first with the default registry value and then with internal inference only. Finally blocks
 * restore the registry value and dispose the service, whatever the assertions do.
 */
package com.intellij.lang.typescript.editing

import com.intellij.codeInsight.hints.declarative.InlayHintsProvider
import com.intellij.codeInsight.hints.declarative.InlayPayload
import com.intellij.codeInsight.hints.declarative.InlayPosition
import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import com.intellij.codeInsight.hints.declarative.InlineInlayPosition
import com.intellij.codeInsight.hints.declarative.PresentationTreeBuilder
import com.intellij.codeInsight.hints.declarative.SharedBypassCollector
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.languageService.TsServer
import com.intellij.lang.typescript.compiler.languageService.TypeScriptServerServiceImpl
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import host.PlainEditor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

class TypeScriptDeclarativeTypeTypeHintsInlayProviderTest {
  // The registered TypeScript type-hints provider takes a variable's type and a function's return type from the
  // TypeScript service's quick info (tsserver); with the registry set to internal inference only, the call's type is
  // not known and only the literal's type is hinted.
  @Test
  fun `types of a TypeScript variable and function come from the service`(@TempDir folder: Path) {
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    // assumeTrue skips the test, rather than failing it, when node or the typescript package is
    // unavailable.
    assumeTrue(node != null, "node is not installed")
    val tsserver = TsServer.installed
    assumeTrue(tsserver != null, "typescript could not be installed from npm")
    Files.writeString(folder.resolve("package.json"), """{"devDependencies": {"typescript": "5.0"}}""")
    Files.createDirectories(folder.resolve("node_modules"))
    // The link target is two levels above the installed tsserver path.
    Files.createSymbolicLink(folder.resolve("node_modules/typescript"), tsserver!!.parent.parent)
    Files.writeString(folder.resolve("tsconfig.json"), """{"compilerOptions": {"strict": true}}""")
    // Three declarations: label's type comes only from a method call, size's type comes from a
    // literal, and twice's return type is inferred from its body.
    val text = "let label = \"p\".toUpperCase();\nlet size = 5;\nfunction twice(n: number) { return n * 2; }\n"
    val file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.ts"), text))!!
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The interpreter reference is set on the project's compiler settings before the service is
    // looked up.
    TypeScriptCompilerSettings.getSettings(project).nodeInterpreterRefName = node!!.referenceName
    val service = TypeScriptService.getForFile(project, file) as TypeScriptServerServiceImpl
    try {
      FileEditorManager.getInstance(project).openFile(file, false)
      val provider = ExtensionPointName<InlayHintsProvider>("com.intellij.codeInsight.declarativeInlayProvider").extensionList
        .filterIsInstance<TypeScriptDeclarativeTypeTypeHintsInlayProvider>().single()
      val psiFile = PsiManager.getInstance(project).findFile(file)!!
      // the file's errors read first: the service has opened the file and started its project
      ReadAction.compute<_, Throwable> { service.highlight(psiFile) }!!.get(60, TimeUnit.SECONDS)
      val editor = PlainEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file, false)
      // A lambda, so each call creates a new collector and a new list. Every PSI element of the
      // file is offered to the collector, which decides which elements get a hint.
      val hints = {
        val collector = provider.createCollector(psiFile, editor) as SharedBypassCollector
        val shown = mutableListOf<Pair<Int, String>>()
        val sink = object : InlayTreeSink {
          override fun addPresentation(position: InlayPosition, payloads: List<InlayPayload>?, tooltip: String?, hasBackground: Boolean,
                                       builder: PresentationTreeBuilder.() -> Unit) {
            val hint = StringBuilder()
            object : PresentationTreeBuilder {
              override fun text(text: String) {
                hint.append(text)
              }
            }.builder()
            shown.add((position as InlineInlayPosition).offset to hint.toString())
          }
        }
        PsiTreeUtil.findChildrenOfType(psiFile, PsiElement::class.java).forEach { collector.collectFromElement(it, sink) }
        shown
      }
      // Each hint sits where a declared name ends: before " = \"p\"" for label and before " = 5"
      // for size. The return type's hint sits before the first " {", just after twice's closing
      // parenthesis.
      assertEquals(listOf(text.indexOf(" = \"p\"") to ": string", text.indexOf(" = 5") to ": number",
                          text.indexOf(" {") to ": number"), hints())

      Registry.get(TypeScriptDeclarativeTypeTypeHintsInlayProvider.LANGUAGE_SERVICE_USAGE_KEY)
        .setValue(TypeScriptDeclarativeTypeTypeHintsInlayProvider.ONLY_INTERNAL_OPTION)
      try {
        assertEquals(listOf(text.indexOf(" = 5") to ": number"), hints())
      }
      finally {
        // Set back to the three-choice string in finally, so a failing assertion does not leave
        // internal-only hints behind for other tests.
        Registry.get(TypeScriptDeclarativeTypeTypeHintsInlayProvider.LANGUAGE_SERVICE_USAGE_KEY)
          .setValue("[Service, then internal*|Only service|Only internal]")
      }
    }
    finally {
      // The service is disposed even if highlighting or an assertion fails.
      service.dispose()
    }
  }
}
