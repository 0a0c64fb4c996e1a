/*
 * Tests NashornPositionManagerFactory's position manager on a real JDI debuggee. launchScriptClass
 * compiles a Java class into Nashorn's script package and renames its source file to app.js inside
 * the class file. It then launches the class with the start event taken and its set left
 * unresumed. resumeUntil resumes the VM and waits for the first event of a given type; these tests
 * and NashornJSBreakpointHandlerTest use it to move the debuggee from class preparation to a
 * breakpoint. The first test covers class lookup, line mapping, frame positions and condition
 * evaluation, and the second covers a source map that moves the frame into app.ts. Each test exits
 * the VM in finally.
 */
package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.NoDataException
import com.intellij.debugger.PositionManagerFactory
import com.intellij.debugger.SourcePosition
import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.debugger.engine.PositionManagerEx
import com.intellij.debugger.engine.SuspendContextImpl
import com.intellij.debugger.engine.evaluation.EvaluationContextImpl
import com.intellij.debugger.engine.events.DebuggerCommandImpl
import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.intellij.debugger.jdi.ThreadReferenceProxyImpl
import com.intellij.debugger.requests.ClassPrepareRequestor
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.ThreeState
import com.sun.jdi.Bootstrap
import com.sun.jdi.VirtualMachine
import com.sun.jdi.event.BreakpointEvent
import com.sun.jdi.event.ClassPrepareEvent
import com.sun.jdi.event.Event
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.tools.ToolProvider

class NashornPositionManagerFactoryTest {
  @Test
  fun `the registered position manager maps a Nashorn script class to its script's lines`(@TempDir folder: Path) {
    val script = Files.writeString(folder.resolve("app.js"), "// app\n\nvar a = 1, b = 2\nvar less = a < b\nprint(less)\n")
    val report = Launcher.run(arrayOf(folder.toString())) {}
    val project = report.project!!
    val factory = PositionManagerFactory.EP_NAME.extensionList.single { it is NashornPositionManagerFactory }
    val vm = launchScriptClass(folder.resolve("classes"))
    try {
      val process = DebugProcessImpl(project, GlobalSearchScope.allScope(project), vm)
      val manager = factory.createPositionManager(process)!!
      val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(script.toString())!!)!!
      // SourcePosition lines are 0-based, so 2 is `var a = 1, b = 2`, which lines up with the Java
      // source's `int a = 1, b = 2;`.
      val position = SourcePosition.createFromLine(psiFile, 2)
      // no script class is known before Nashorn prepares it
      assertThrows(NoDataException::class.java) { manager.getAllClasses(position) }

      // The prepare request, with a requestor that does nothing, is enabled before the first
      // resume, so the VM stops when the script class loads.
      manager.createPrepareRequest(ClassPrepareRequestor { _, _ -> }, position)!!.enable()
      val prepared = resumeUntil<ClassPrepareEvent>(vm)
      // After the event is passed on, getAllClasses is expected to return the prepared class.
      process.requestsManager.processClassPrepared(process, prepared)
      val type = prepared.referenceType()
      assertEquals(listOf(type), manager.getAllClasses(position))
      val location = manager.locationsOfLine(type, position).first()
      val sourcePosition = manager.getSourcePosition(location)!!
      assertEquals(psiFile, sourcePosition.file)
      assertEquals(2, sourcePosition.line)

      // paused on print(less): the frame shows app.js's line, and a bare variable as condition is read from the frame
      val printLocation = manager.locationsOfLine(type, SourcePosition.createFromLine(psiFile, 4)).first()
      vm.eventRequestManager().createBreakpointRequest(printLocation).enable()
      val thread = resumeUntil<BreakpointEvent>(vm).thread()
      // Wraps the thread's top frame in the proxy types that createStackFrame takes.
      val frame = StackFrameProxyImpl(ThreadReferenceProxyImpl(thread), thread.frame(0))
      val stackFrame = (manager as PositionManagerEx).createStackFrame(frame, process, printLocation)!!
      // The frame's position names the script file, not the compiled Java source.
      assertEquals(script.toString(), stackFrame.sourcePosition!!.file.path)
      assertEquals(4, stackFrame.sourcePosition!!.line)
      val condition = CompletableFuture<ThreeState>()
      // evaluateCondition runs inside a command on the process's manager thread. The future
      // carries the answer back, and get waits up to 30 s for it.
      process.managerThread.schedule(object : DebuggerCommandImpl() {
        override fun action() {
          val context = EvaluationContextImpl(SuspendContextImpl(process, frame.threadProxy()), frame, null)
          // less is 1 < 2, true, so the condition must come out as YES.
          condition.complete((manager as PositionManagerEx).evaluateCondition(context, frame, printLocation, "less"))
        }
      })
      assertEquals(ThreeState.YES, condition.get(30, TimeUnit.SECONDS))
    }
    finally {
      vm.exit(0)
    }
  }

  @Test
  fun `a script with a source map beside it shows the paused frame at its source's line`(@TempDir folder: Path) {
    Files.writeString(folder.resolve("app.js"), "// app\n\nvar a = 1, b = 2\nvar less = a < b\nprint(less)\n")
    // app.js's line 5 (print) was generated from app.ts's line 10
    Files.writeString(folder.resolve("app.js.map"), "{\"version\":3,\"sources\":[\"app.ts\"],\"names\":[],\"mappings\":\";;;;AASE\"}")
    // app.ts is left empty: only its path and the mapped line are checked.
    val source = Files.writeString(folder.resolve("app.ts"), "")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val vm = launchScriptClass(folder.resolve("classes"))
    try {
      val process = DebugProcessImpl(project, GlobalSearchScope.allScope(project), vm)
      // Unlike the first test, no prepare event is given to the process, so the frame position
      // must come from the map beside app.js alone.
      val manager = PositionManagerFactory.EP_NAME.extensionList.single { it is NashornPositionManagerFactory }.createPositionManager(process)
      // A plain JDI prepare request, filtered to Nashorn's script package, stops the VM when
      // Script$app loads.
      vm.eventRequestManager().createClassPrepareRequest().apply { addClassFilter("jdk.nashorn.internal.scripts.*") }.enable()
      val type = resumeUntil<ClassPrepareEvent>(vm).referenceType()
      val printLocation = type.locationsOfLine(5).first()
      vm.eventRequestManager().createBreakpointRequest(printLocation).enable()
      val thread = resumeUntil<BreakpointEvent>(vm).thread()
      val stackFrame = (manager as PositionManagerEx).createStackFrame(StackFrameProxyImpl(ThreadReferenceProxyImpl(thread), thread.frame(0)), process, printLocation)!!
      assertEquals(source.toString(), stackFrame.sourcePosition!!.file.path)
      // 9 is the 0-based app.ts line.
      assertEquals(9, stackFrame.sourcePosition!!.line)
    }
    finally {
      vm.exit(0)
    }
  }

  /** A class named as Nashorn names a compiled script, with app.js as its source and code on app.js's line 3. */
  internal fun launchScriptClass(classes: Path): VirtualMachine {
    // The Java source goes into a src folder beside the classes folder.
    val source = Files.createDirectories(classes.resolveSibling("src")).resolve("Script\$app.java")
    Files.writeString(source, "package jdk.nashorn.internal.scripts;\npublic class Script\$app { public static void main(String[] args) {\n" +
                              "  int a = 1, b = 2;\n  boolean less = a < b;\n  System.out.println(less); } }\n")
    // -g keeps line numbers and the source-file name in the class; the compiler must exit with 0.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-g", "-d", classes.toString(), source.toString()))
    val classFile = classes.resolve("jdk/nashorn/internal/scripts/Script\$app.class")
    // Renames the class file's source-file string from Script$app.java to app.js, so JDI reports
    // app.js as the source.
    Files.write(classFile, replaceUtf8(Files.readAllBytes(classFile), "Script\$app.java", "app.js"))

    // The default connector launches a new VM. main names the class to run, and options puts the
    // classes folder on its class path.
    val connector = Bootstrap.virtualMachineManager().defaultConnector()
    val arguments = connector.defaultArguments()
    arguments["main"]!!.setValue("jdk.nashorn.internal.scripts.Script\$app")
    arguments["options"]!!.setValue("-cp $classes")
    // the start event is taken here: resuming its set later would also let go of a class-prepare stop that came meanwhile
    return connector.launch(arguments).also { it.eventQueue().remove(30_000) ?: error("no VMStartEvent") }
  }

  /**
   * Replaces the first constant-pool UTF8 entry that exactly equals old. Each entry is matched
   * together with its two-byte big-endian length prefix: Script$app.java gives 0x00 0x0F and then
   * its 15 bytes, and app.js gives 0x00 0x06 and then 6 bytes. A length change is allowed because
   * the class file is read in sequence and other parts refer to the entry by index. If no entry
   * matches, first throws NoSuchElementException.
   */
  private fun replaceUtf8(bytes: ByteArray, old: String, new: String): ByteArray {
    fun entry(text: String) = byteArrayOf((text.length shr 8).toByte(), text.length.toByte()) + text.toByteArray()
    val oldEntry = entry(old)
    val index = (0..bytes.size - oldEntry.size).first { i -> oldEntry.indices.all { bytes[i + it] == oldEntry[it] } }
    return bytes.copyOfRange(0, index) + entry(new) + bytes.copyOfRange(index + oldEntry.size, bytes.size)
  }

  /**
   * Resumes the VM once and then reads event sets, each wait lasting up to 30 s before error names
   * the awaited type. The first set holding a T returns that event and stays suspended, so the VM
   * stops there; every earlier set is resumed. reified lets filterIsInstance and the error message
   * use T.
   */
  internal inline fun <reified T : Event> resumeUntil(vm: VirtualMachine): T {
    vm.resume()
    while (true) {
      val events = vm.eventQueue().remove(30_000) ?: error("no ${T::class.simpleName}")
      events.filterIsInstance<T>().firstOrNull()?.let { return it }
      events.resume()
    }
  }
}
