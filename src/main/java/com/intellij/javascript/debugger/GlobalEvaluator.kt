/*
 * Evaluates expressions in the VM's global context and remembers object values printed to a
 * console so they can be inspected later. printAndStoreValueToInspect prints a value and, for
 * objects, records its text range in the console history document. evaluate then answers a
 * position in an in-memory file by looking up that range before falling back to the VM. Access to
 * the shared range list is serialized on values itself.
 */
package com.intellij.javascript.debugger

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.scripts.VmScriptFile
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.testFramework.LightVirtualFile
import com.intellij.xdebugger.XSourcePosition
import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.getObjectValueDescription
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value

class GlobalEvaluator(private val viewSupport: DebuggerViewSupport, private val vmConnection: VmConnection<*>) :
        ChromeEvaluator(object : VariableContext {
            override val viewSupport: DebuggerViewSupport get() = viewSupport
            override fun watchableAsEvaluationExpression() = false
            override val vm: Vm? get() = vmConnection.vm
            override val evaluateContext: EvaluateContext
                get() {
            val vm = vmConnection.vm

            return vm?.evaluateContext ?: throw IllegalStateException("global evaluation context is null, vm $vm, vm class ${if (vm == null) null else vm.javaClass.name}")
        }
        }) {
    // Maps console offset ranges to the label and object printed there; the label is the
    // expression, or the description when there is none.
    val values = SegmentList.SegmentListWithData<Pair<String, ObjectValue>>()
    // Document that holds the stored ranges; set by the first object printed.
    private val valuesDocument = AtomicReference<Document>(null)

    fun isDocumentForEvaluation(document: Document): Boolean = document == valuesDocument.get()

    fun printAndStoreValueToInspect(value: Value, expression: String?, contentType: ConsoleViewContentType, consoleView: ConsoleView) {
        val valueString: String
        if (value is ObjectValue) {
            valueString = getObjectValueDescription(value)
            val console = consoleView as? LanguageConsoleImpl
            val consoleViewDocument = console?.historyViewer?.document
            // Only the first document is kept; later calls assert they print into the same one.
            if (!valuesDocument.compareAndSet(null, consoleViewDocument)) {
                Logger.getInstance(GlobalEvaluator::class.java).assertTrue(valuesDocument.get() == consoleViewDocument)
            }
            synchronized(values) {
                // The range starts at the console size before printing, so an object printed at
                // size 40 with a description of length 8 covers 40 to 48.
                val startOffset = consoleView.contentSize
                values.add(Pair(expression ?: valueString, value), startOffset, startOffset + valueString.length)
            }
        }
        else {
            valueString = value.valueString!!
        }
        consoleView.print(valueString, contentType)
    }

    override fun evaluate(expression: String, expressionPosition: XSourcePosition?): Promise<EvaluateResult> {
        // Only positions in in-memory files that are not VM scripts, as in the console, may match
        // a stored range; anything else, or an offset outside all ranges, is evaluated by the VM.
        if (expressionPosition != null && expressionPosition.file is LightVirtualFile && expressionPosition.file !is VmScriptFile) {
            val value = synchronized(values) {
                values.getValueByOffset(expressionPosition.offset)?.second
            }
            if (value != null) {
                return Promises.resolvedPromise(EvaluateResult(value))
            }
        }

        return super.evaluate(expression, expressionPosition)
    }
}
