/*
 * Works out which expression lies under an editor offset so the debugger can show or evaluate it,
 * and evaluates expressions in the current debug context. getExpressionInfoAtOffsetAsync tries, in
 * order, the global evaluator's own document, then the JavaScriptDebugAware extensions, then a
 * non-blocking read action over the PSI. The extensions call back into create, which uses source
 * maps to find the generated script location of an element and falls back to the element's own
 * text range. Both source map paths prefer the top stack frame's script when that frame is in the
 * same file, and otherwise scan the active or main VM. evaluate translates source names to raw
 * names through the local scope's member filter and turns thrown results into rejected promises.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.scripts.getVmFile
import com.intellij.javascript.debugger.sourcemap.createResolver
import com.intellij.javascript.debugger.sourcemap.getMappingsInLine
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.util.Url
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.containers.MultiMap
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.ExpressionInfo
import com.jetbrains.javascript.debugger.ExpressionInfoFactory
import com.jetbrains.javascript.debugger.JavaScriptDebugAware
import java.util.Comparator
import java.util.concurrent.atomic.AtomicReference
import kotlin.Pair
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.PromiseDebuggerEvaluator
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScopeType
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.sourcemap.MappingEntry

open class ChromeEvaluator(context: VariableContext) : PromiseDebuggerEvaluator(context), ExpressionInfoFactory {

  override fun getExpressionInfoAtOffsetAsync(project: Project,
                                              document: Document,
                                              offset: Int,
                                              sideEffectsAllowed: Boolean): Promise<ExpressionInfo?> {
    val debugProcess = getDebugProcess(context)
    // When the process cannot run commands, the promise resolves to null, so no expression is
    // offered.
    if (!debugProcess.checkCanPerformCommands()) {
      return Promises.resolvedPromise()
    }

    val evaluator = debugProcess.getGlobalEvaluator()
    @Suppress("UNCHECKED_CAST")
    if (evaluator.isDocumentForEvaluation(document)) {
      // Holding the lock keeps the range index valid for both lookups that use it below.
      synchronized(evaluator.values) {
        // -1 means the offset lies in no stored range, which gives a null result.
        val rangeIndex = evaluator.values.getRangeIndex(offset)
        return if (rangeIndex != -1) {
          // Each stored value is a Pair whose first component is the expression text reported for
          // that range.
          Promises.resolvedPromise(ExpressionInfo(evaluator.values.createRange(rangeIndex),
                                                  (evaluator.values.getValueByIndex(
                                                    rangeIndex) as Pair<String, *>).first))
        }
        else {
          Promises.resolvedPromise()
        }
      }
    }

    val file = PsiDocumentManager.getInstance(project).getPsiFile(document) ?: return Promises.resolvedPromise()
    // The first extension that accepts the file and returns non-null info wins. If no element sits
    // at the offset, the result is null and later extensions are not tried.
    for (e in JavaScriptDebugAware.EP_NAME.extensions) {
      if (e.canGetEvaluationInfo(file)) {
        val element = file.findElementAt(offset) ?: return Promises.resolvedPromise()
        val evaluationInfo = e.getEvaluationInfo(element, document, this)
        if (evaluationInfo != null) {
          return evaluationInfo
        }
      }
    }

    // the read action is restarted at most once
    var attempts = 0
    // The lambda captures attempts and increments it on every run. expireWhen reads that counter,
    // and the work runs on the shared application executor pool.
    return ReadAction.nonBlocking<ExpressionInfo?> { ++attempts; JSDebuggerSupportUtils.getExpressionAtOffset(document, file, offset) }.expireWhen {
      attempts > 1 }.submit(AppExecutorUtil.getAppExecutorService())
  }

  override fun create(element: PsiElement, document: Document): Promise<ExpressionInfo> {
    val debugProcess = getDebugProcess(context)

    // The !! throws when the element's file has no virtual file.
    val file = element.containingFile.virtualFile!!
    val evaluationInfoBySourceMap = getEvaluationInfoBySourceMap(element, document, debugProcess, file)
    // A null result from the source maps falls back to the element's own range in the source
    // document.
    return evaluationInfoBySourceMap.then { it ?: ExpressionInfo(element.textRange) }
  }

  override fun createNameMapper(file: VirtualFile, document: Document): NameMapper? {
    val debugProcess = getDebugProcess(context)
    // Every remote URL of the local file is tried against each script's source map.
    val urls = debugProcess.finder.getRemoteUrls(file)
    var result: NameMapper? = null
    val project = debugProcess.session.project
    val resolver = createResolver(project, file)
    // returns false to stop iterating over scripts once a mapper is found
    val processor: (Script) -> Boolean = processor@{ script ->
      val map = script.sourceMap ?: return@processor true
      for (url in urls) {
        val mappings = map.findSourceMappings(url, file, resolver, false)
        if (mappings != null) {
          // result stays null when the script file or its document cannot be found. In that case
          // the next URL is tried.
          result = debugProcess.findFile(script.url)?.let { scriptFile ->
            FileDocumentManager.getInstance().getDocument(scriptFile)?.let {
              JavaScriptNameMapper(document, it, mappings, map, scriptFile)
            }
          }
          if (result != null) {
            return@processor false
          }
        }
      }
      true
    }
    // With a preferred script, only that script is checked. Otherwise every script of the active
    // or main VM is visited, and with no VM the result stays null.
    val preferredScript = getPreferredScript(debugProcess, file)
    if (preferredScript == null) {
      debugProcess.activeOrMainVm?.scriptManager?.forEachScript(processor)
    }
    else {
      processor(preferredScript)
    }
    return result
  }

  private fun getEvaluationInfoBySourceMap(element: PsiElement,
                                           document: Document,
                                           debugProcess: JavaScriptDebugProcess<*>,
                                           file: VirtualFile): Promise<ExpressionInfo?> {
    val elementOffset = element.textOffset
    val line = document.getLineNumber(elementOffset)
    // Columns are relative to the line start, and the end column is inclusive. For example, offset
    // 110 on a line starting at 100 with length 5 gives columns 10 to 14.
    val elementStartColumn = elementOffset - document.getLineStartOffset(line)
    val elementEndColumn = elementStartColumn + element.textLength - 1

    // Keys are a Script or a Url. A linked map keeps them in discovery order, which sets the order
    // in which they are tried below.
    val scriptToMappings: MultiMap<Any, MappingEntry> = MultiMap.createLinked<Any, MappingEntry>()

    val preferredScript = getPreferredScript(debugProcess, file)

    // The closure files each collected entry under this key, so it must be set before each
    // processIterable call.
    val currentScriptOrUrl = AtomicReference<Any?>()
    val processor = ChromeEvaluatorGetEvaluationInfoBySourceMapProcessorClosure(elementStartColumn, elementEndColumn, scriptToMappings, currentScriptOrUrl)

    val sourceUrls = debugProcess.finder.getRemoteUrls(file)
    // A preferred script without a source map falls back to scanning line mappings across the VM.
    if (preferredScript?.sourceMap == null) {
      for (scriptMappingEntries in getMappingsInLine(debugProcess, debugProcess.activeOrMainVm, sourceUrls, file, line)) {
        currentScriptOrUrl.set(scriptMappingEntries.script ?: scriptMappingEntries.urlOrFromScript)
        processor.processIterable(scriptMappingEntries.entries)
      }
    }
    else {
      // Here the key is the script's URL, which is resolved back to a script below through
      // findScriptByUrl.
      currentScriptOrUrl.set(preferredScript.url)
      val project = debugProcess.session.project
      val resolver = createResolver(project, file)
      for (sourceUrl in sourceUrls) {
        processor.processIterable(preferredScript.sourceMap!!.getSourceMappingsInLine(sourceUrl,
                                                                                      line,
                                                                                      file,
                                                                                      resolver,
                                                                                      false))
      }
    }

    if (scriptToMappings.isEmpty()) {
      return Promises.resolvedPromise()
    }

    // The first key that yields a non-null promise wins. Keys that resolve to no script are
    // skipped.
    for ((key, value) in scriptToMappings.entrySet()) {
      val vm = debugProcess.activeOrMainVm!!
      val script = key as? Script ?: vm.scriptManager.findScriptByUrl(key as Url) ?: continue
      // The list is sorted in place by the callee.
      val expressionInfo = getEvaluationInfoBySourceMap(element, script, value as MutableList<MappingEntry>)
      if (expressionInfo != null) {
        return expressionInfo
      }
    }

    return Promises.resolvedPromise()
  }

  private fun getPreferredScript(debugProcess: JavaScriptDebugProcess<*>, file: VirtualFile): Script? {
    // The current frame is taken to be a CallFrameView or null. The script is used only when the
    // frame's position is in this same file.
    val topFrameView = debugProcess.session.currentStackFrame as CallFrameView?
    return if (topFrameView != null && topFrameView.sourcePosition?.file == file) topFrameView.script else null
  }

  private fun getEvaluationInfoBySourceMap(element: PsiElement,
                                           script: Script,
                                           mappings: MutableList<MappingEntry>): Promise<ExpressionInfo?>? {
    // A name inside a declaration that maps to more than one generated location is ambiguous. It
    // returns null so the caller moves on to the next script.
    val isNamedElement = element.getParent() is PsiNamedElement
    if (mappings.size > 1 && isNamedElement) {
      warnSeveralMapping(element)
      return null
    }
    // Sorting by generated line and then column puts the earliest generated location first. For
    // example, (3,8) sorts before (3,12) and (4,0).
    mappings.sortWith(Comparator.comparing<MappingEntry, Int>(MappingEntry::generatedLine).thenComparing<Int>(
      MappingEntry::generatedColumn))

    // The script's content must be downloaded before the closure can build the expression info
    // from it.
    return getVmFile(script).ensureDownloaded().then(ChromeEvaluatorGetEvaluationInfoBySourceMapClosure3(element, script, mappings))
  }

  private fun warnSeveralMapping(element: PsiElement) {
    com.intellij.openapi.diagnostic.Logger.getInstance(ChromeEvaluator::class.java)
      .warn("'${element.text}' maps to several generated locations; it is not evaluated")
  }

  override fun evaluate(expression: String, expressionPosition: XSourcePosition?): Promise<EvaluateResult> {
    var promise: Promise<EvaluateResult>? = null
    val context = context
    // Only call frame views get name translation and the async stack check.
    if (context is CallFrameView) {
      for (scope in context.callFrame.variableScopes) {
        if (scope.type == ScopeType.LOCAL) {
          // The first LOCAL scope's member filter maps a source name to its raw name. When no
          // mapping exists, the expression is used as written.
          promise = context.getMemberFilter(scope).thenAsync {
            val evaluateContext = context.evaluateContext
            evaluateContext.evaluate(it.sourceNameToRaw(expression) ?: expression,
                                     project = getDebugProcess(context).session.project)
          }
          break
        }
      }
      // Frames from async stacks are rejected even if a local scope was found above.
      if (context.callFrame.isFromAsyncStack) {
        return Promises.rejectedPromise("Can't be evaluated in async context")
      }
    }

    // Without a local scope promise, the expression is evaluated directly in the context.
    return (promise ?: context.evaluateContext.evaluate(expression, project = getDebugProcess(context).session.project))
      .thenAsync {
        // A thrown result becomes a rejection carrying the thrown value's string, or a generic
        // message when it has none.
        if (it.wasThrown) {
          Promises.rejectedPromise(it.value.valueString ?: "Can't evaluate")
        }
        else {
          Promises.resolvedPromise(it)
        }
      }
  }
}
