/*
 * End-to-end tests of TypeScriptServerServiceImpl running the npm-installed typescript, which is
 * linked into each temp project's node_modules. withService builds the project and sets the node
 * interpreter. It obtains the file's service, opens a.ts, runs the test block and disposes the
 * service. Each test waits for highlight first and then checks one consumer of the service:
 * diagnostics, quick info and compiling, the highlighting pass, the resolve facade, the evaluation
 * facade, or the status bar compile menu. Registry flags switched on by a test are switched off
 * again in a finally block.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.codeInsight.daemon.impl.BackgroundUpdateHighlightersUtil
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.lang.javascript.service.highlighting.JSLanguageServiceHighlightingPassFactory
import com.intellij.lang.javascript.ecmascript6.TypeScriptServiceResolveFacade
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.documentation.TypeScriptQuickNavigateBuilder
import com.intellij.lang.typescript.resolve.TypeScriptCompilerEvaluationFacade
import com.intellij.lang.typescript.tsc.types.TypeScriptCompilerUnionTypeImpl
import com.intellij.lang.typescript.tsconfig.TypeScriptStatusBarWidget
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.StatusBarWidgetFactory
import com.intellij.openapi.wm.impl.status.IdeStatusBarImpl
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.util.ui.UIUtil
import java.awt.event.MouseEvent
import javax.swing.JList
import javax.swing.SwingUtilities
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit

class TypeScriptServiceTsServerTest {
  @Test
  fun `a ts file opened in the editor gets its errors, quick info and compiled JavaScript from the registered TypeScript service`(@TempDir folder: Path) {
    withService(folder) { service, file, psiFile ->
      val errors = ReadAction.compute<_, Throwable> { service.highlight(psiFile) }!!.get(60, TimeUnit.SECONDS)
      assertTrue(errors.any { it.line == 0 && (it as TypeScriptLanguageServiceAnnotationResult).errorCode == 2322 }, errors.joinToString { it.description })
      // Offset 6 is inside "count", since "const " is six characters.
      val info = ReadAction.compute<_, Throwable> { service.getQuickInfoAt(psiFile.findElementAt(6)!!, file) }!!.get(60, TimeUnit.SECONDS)
      assertEquals("const count: number", info!!.displayString)
      // quick navigate info of the variable, from the service's answer
      val leaf = ReadAction.compute<_, Throwable> { psiFile.findElementAt(6)!! }
      val navigateInfo = ReadAction.compute<_, Throwable> {
        TypeScriptQuickNavigateBuilder().getQuickNavigateInfoForNavigationElement(PsiTreeUtil.getParentOfType(leaf, JSVariable::class.java)!!, leaf, false)
      }
      // The navigate text shows the variable name in bold.
      assertEquals("const <b>count</b>: number", navigateInfo)
      // an explicit compile of the open file emits through tsserver's compileOnSaveEmitFile
      assertTrue(ReadAction.compute<_, Throwable> { service.compileFile(file, true) }!!.get(60, TimeUnit.SECONDS) != null)
      assertTrue(Files.readString(folder.resolve("a.js")).contains("var count = \"one\";"))
      // the whole tsconfig project compiled through the service
      Files.delete(folder.resolve("a.js"))
      val config = LocalFileSystem.getInstance().findFileByPath(folder.resolve("tsconfig.json").toString())!!
      assertTrue(service.compileProject(config)!!.get(60, TimeUnit.SECONDS) != null)
      assertTrue(Files.readString(folder.resolve("a.js")).contains("var count = \"one\";"))
    }
  }

  // the registered language-service pass factory (p12) makes the open file's pass, which puts the service's errors on it
  @Test
  fun `the registered language-service highlighting pass puts the service's errors on the open ts file`(@TempDir folder: Path) {
    withService(folder) { service, file, psiFile ->
      ReadAction.compute<_, Throwable> { service.highlight(psiFile) }!!.get(60, TimeUnit.SECONDS)
      val project = psiFile.project
      val editor = FileEditorManager.getInstance(project).openTextEditor(OpenFileDescriptor(project, file), false)!!
      val registrar = TextEditorHighlightingPassRegistrar.getInstance(project)
      // The factory taken from the host's extension list is registered into the project's
      // registrar and then fetched back from the registrar.
      host.Registry.extensionList("com.intellij.highlightingPassFactory").filterIsInstance<JSLanguageServiceHighlightingPassFactory>().single()
        .registerHighlightingPassFactory(registrar, project)
      val factory = registrar.factories.filterIsInstance<JSLanguageServiceHighlightingPassFactory>().single()
      val pass = ReadAction.compute<_, Throwable> { factory.createHighlightingPass(psiFile, editor) }!!
      ReadAction.run<Throwable> { pass.doCollectInformation(EmptyProgressIndicator()) }
      // 6-11 is the span of "count" in the default text, where the string-to-number error lies.
      assertEquals(listOf("6-11 Type 'string' is not assignable to type 'number'."),
                   BackgroundUpdateHighlightersUtil.getHighlighters(editor.document, pass.id).map { "${it.startOffset}-${it.endOffset} ${it.description}" })
    }
  }

  @Test
  fun `a qualified reference resolves through the registered service-based resolve facade to the service's definition`(@TempDir folder: Path) {
    val text = "const box = {count: 1};\nbox.count;\n"
    // Each test waits for highlight before its queries, so the service has answered once for this
    // file.
    withService(folder, text) { service, _, psiFile ->
      ReadAction.compute<_, Throwable> { service.highlight(psiFile) }!!.get(60, TimeUnit.SECONDS)
      val ref = ReadAction.compute<_, Throwable> {
        // lastIndexOf lands on "count" in "box.count" on the second line.
        PsiTreeUtil.getParentOfType(psiFile.findElementAt(text.lastIndexOf("count")), JSReferenceExpression::class.java)!!
      }
      // the fallback is off by its registry key
      assertNull(ReadAction.compute<_, Throwable> { TypeScriptServiceResolveFacade.resolve(ref, "count", false) })
      // This turns the fallback on only for the resolve below.
      Registry.get("typescript.service.based.fallback.resolve").setValue(true)
      try {
        val results = ReadAction.compute<_, Throwable> { TypeScriptServiceResolveFacade.resolve(ref, "count", false) }!!
        val target = results.single().element as JSNamedElement
        assertEquals("count", target.name)
        // The resolved target sits at the first "count", the property inside the object literal.
        assertEquals(text.indexOf("count"), ReadAction.compute<_, Throwable> { target.textOffset })
      }
      finally {
        // The key is restored even when the check fails, so other tests see the fallback off.
        Registry.get("typescript.service.based.fallback.resolve").setValue(false)
      }
    }
  }

  // the registered evaluation facade asks the running service for an element's type (ideGetElementType, which the
  // service folder's tsc-ide-plugin answers with the compiler's type graph) and converts it; an Array<number> and an enum
  // (a union of its members) are viewed as records, an object literal's type has its properties' widened types, a method's
  // its function type
  @Test
  fun `the compiler's type of a declaration comes back through the registered evaluation facade`(@TempDir folder: Path) {
    // Each variable shows one shape of type: union, Array, enum, object literal, and object with a
    // nested literal and a method.
    val text = "let name: string | number = 1;\nlet list: Array<number> = [];\nenum Color { Red, Green }\nlet color: Color = Color.Red;\n" +
               "const box = {size: 1, shape: \"round\"};\nconst o = {inner: {deep: true}, fn(n: number): number { return n; }};\n"
    withService(folder, text) { service, _, psiFile ->
      ReadAction.compute<_, Throwable> { service.highlight(psiFile) }!!.get(60, TimeUnit.SECONDS)
      // The variables are keyed by name, which is unique in this text.
      val variables = ReadAction.compute<_, Throwable> { PsiTreeUtil.findChildrenOfType(psiFile, JSVariable::class.java).associateBy { it.name } }
      // Evaluation through the service is off by default and must be on for the facade to be used.
      Registry.get("typescript.compiler.evaluation").setValue(true)
      try {
        val facade = TypeScriptCompilerEvaluationFacade.getInstance(psiFile.project)!!
        val type = ReadAction.compute<_, Throwable> { facade.getTypeFromService(variables["name"]!!) }
        assertInstanceOf(TypeScriptCompilerUnionTypeImpl::class.java, type)
        assertEquals(listOf("string", "number"), (type as TypeScriptCompilerUnionTypeImpl).types.map { it.typeText })
        val list = ReadAction.compute<_, Throwable> { facade.getTypeFromService(variables["list"]!!)!!.asRecordType() }
        assertEquals("number", list.findPropertySignature("length")!!.jsType!!.typeText)
        assertEquals(31, list.typeMembers.size)
        val color = ReadAction.compute<_, Throwable> { facade.getTypeFromService(variables["color"]!!)!!.asRecordType() }
        // The enum-typed variable viewed as a record has no members.
        assertEquals(emptyList<Any>(), color.typeMembers)
        // The type text lists shape before size, not in declaration order, and widens "round" to
        // string.
        assertEquals("{shape: string; size: number}", ReadAction.compute<_, Throwable> { facade.getTypeFromService(variables["box"]!!)!!.typeText })
        val o = ReadAction.compute<_, Throwable> { facade.getTypeFromService(variables["o"]!!)!!.asRecordType() }
        assertEquals("(n: number) => number", o.findPropertySignature("fn")!!.jsType!!.typeText)
      }
      finally {
        Registry.get("typescript.compiler.evaluation").setValue(false)
      }
    }
  }

  // each member of an object literal has the compiler's type: a method's and a function expression's inferred return
  // type, an accessor's type
  @Test
  fun `the members of an object literal get the compiler's types`(@TempDir folder: Path) {
    // There are four member forms: a method, an arrow function, a getter and an async method, each
    // with an inferred result.
    val text = "const o = {fn() { return 1 }, g: (s: string) => s.length, get h() { return 'x' }, async load(n: number) {}};\n"
    withService(folder, text) { service, _, psiFile ->
      ReadAction.compute<_, Throwable> { service.highlight(psiFile) }!!.get(60, TimeUnit.SECONDS)
      val o = ReadAction.compute<_, Throwable> { PsiTreeUtil.findChildOfType(psiFile, JSVariable::class.java)!! }
      Registry.get("typescript.compiler.evaluation").setValue(true)
      try {
        val facade = TypeScriptCompilerEvaluationFacade.getInstance(psiFile.project)!!
        // Traced: fn returns 1, so () => number. s.length gives number. The getter gives string.
        // async with no return gives Promise<void>.
        assertEquals("{fn: () => number; g: (s: string) => number; h: string; load: (n: number) => Promise<void>}",
                     ReadAction.compute<_, Throwable> { facade.getTypeFromService(o)!!.typeText })
      }
      finally {
        Registry.get("typescript.compiler.evaluation").setValue(false)
      }
    }
  }

  // with the service running, the registered status bar widget's menu opens with the compile submenu; its entry for
  // the project's tsconfig compiles the project through the service
  @Test
  fun `the status bar widget's compile submenu compiles the tsconfig project through the running service`(@TempDir folder: Path) {
    withService(folder) { service, _, psiFile ->
      ReadAction.compute<_, Throwable> { service.highlight(psiFile) }!!.get(60, TimeUnit.SECONDS)
      val project = psiFile.project
      // The widget factory is found among the host's registered status bar factories by the
      // widget's ID.
      val factory = host.Registry.extensionList("com.intellij.statusBarWidgetFactory").filterIsInstance<StatusBarWidgetFactory>()
        .single { it.id == TypeScriptStatusBarWidget.ID }
      val widget = factory.createWidget(project) as TypeScriptStatusBarWidget
      // The widget is added to a new status bar for this project before update, and before its
      // component is read.
      IdeStatusBarImpl(project).addWidget(widget)
      widget.update()
      val component = widget.component
      // The click is simulated on the event thread by calling each mouse listener directly.
      SwingUtilities.invokeAndWait {
        component.mouseListeners.forEach { it.mouseClicked(MouseEvent(component, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false)) }
      }
      // The click must open exactly one child popup, the widget's menu.
      val popup = JBPopupFactory.getInstance().getChildPopups(component).single() as ListPopupImpl
      val compile = actions(popup)[0] as ActionGroup
      // The compile group is shown as its own list popup so its entries can be read.
      val compileMenu = ListPopupImpl(null, compile, SimpleDataContext.getProjectContext(project), null, -1)
      val entries = actions(compileMenu).map { it.templateText }
      // The menu has three entries, and the second is the project's tsconfig.json.
      assertEquals(3, entries.size, entries.toString())
      assertEquals("tsconfig.json", entries[1])
      // Choosing an entry compiles in the background, so the file is polled below until it
      // appears.
      SwingUtilities.invokeAndWait { compileMenu.choose(1) }
      // The output is waited for at most 60 seconds.
      val deadline = System.currentTimeMillis() + 60_000
      // tsc creates the file before it writes it: wait for its text
      while (!(Files.exists(folder.resolve("a.js")) && Files.readString(folder.resolve("a.js")).contains("var count = \"one\";")) &&
             System.currentTimeMillis() < deadline) Thread.sleep(100)
      assertTrue(Files.readString(folder.resolve("a.js")).contains("var count = \"one\";"))
      popup.cancel()
      // The popup and the widget are released after the check.
      Disposer.dispose(widget)
    }
  }

  /**
   * Reads the popup's entries from its JList model. Each element is cast to AnAction.
   */
  private fun actions(popup: ListPopupImpl): List<AnAction> {
    val list = UIUtil.findComponentOfType(popup.component, JList::class.java)!!
    return (0 until list.model.size).map { list.model.getElementAt(it) as AnAction }
  }

  /** A project with its own typescript, a strict tsconfig and a.ts open in the editor, and the file's service. */
  private fun withService(folder: Path, text: String = "const count: number = \"one\";\n",
                          block: (TypeScriptServerServiceImpl, VirtualFile, PsiFile) -> Unit) {
    // This is the node on PATH, which both the skip check and the compiler settings use.
    val node = NodeJsLocalInterpreterType.findNodeInPath()
    assumeTrue(node != null, "node is not installed")
    val tsserver = TsServer.installed
    assumeTrue(tsserver != null, "typescript could not be installed from npm")
    // the project's own typescript dependency, which the service runs
    Files.writeString(folder.resolve("package.json"), """{"devDependencies": {"typescript": "5.0"}}""")
    Files.createDirectories(folder.resolve("node_modules"))
    // tsserver.js lives in typescript/lib, so its parent's parent is the package folder that the
    // link points to.
    Files.createSymbolicLink(folder.resolve("node_modules/typescript"), tsserver!!.parent.parent)
    Files.writeString(folder.resolve("tsconfig.json"), """{"compilerOptions": {"strict": true}}""")
    val path = Files.writeString(folder.resolve("a.ts"), text).toString()
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    // The compiler settings must name the node interpreter, which the service needs in order to
    // run.
    TypeScriptCompilerSettings.getSettings(project).nodeInterpreterRefName = node!!.referenceName
    val file = LocalFileSystem.getInstance().findFileByPath(path)!!

    // The registered service for a.ts must be the server-based implementation, and the test fails
    // otherwise.
    val service = TypeScriptService.getForFile(project, file)
    assertInstanceOf(TypeScriptServerServiceImpl::class.java, service)
    service as TypeScriptServerServiceImpl
    try {
      // The file is opened in the editor before the block runs. The PSI file is looked up inside a
      // read action.
      FileEditorManager.getInstance(project).openFile(file, false)
      block(service, file, ReadAction.compute<_, Throwable> { PsiManager.getInstance(project).findFile(file)!! })
    }
    finally {
      // The service is disposed even when the block throws.
      service.dispose()
    }
  }
}
