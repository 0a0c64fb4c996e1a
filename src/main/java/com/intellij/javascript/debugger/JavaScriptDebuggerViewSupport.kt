/*
 * Adapts the generic debugger view layer to JavaScript: it decides which variables and members are
 * shown, how objects and arrays are rendered, where a variable's declaration lies in source, and
 * which lines get inline values. Most answers are delegated to the owning debug process or worked
 * out from the PSI around the paused call frame's source position. Member filters for local scopes
 * are computed asynchronously and cached per scope until the VM resumes or navigates, so one
 * paused state reuses one filter. Inline data and receiver lookups do their PSI work inside read
 * actions; inline data runs on the application executor.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.scripts.VM_SCRIPT_FILE_KEY
import com.intellij.javascript.debugger.scripts.getVmFile
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ThreeState
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XInlineDebuggerDataCallback
import com.intellij.xdebugger.frame.XNavigatable
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import java.util.concurrent.ConcurrentHashMap
import javax.swing.Icon
import org.jetbrains.concurrency.Obsolescent
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.concurrency.onError
import org.jetbrains.concurrency.onSuccess
import org.jetbrains.debugger.BasicDebuggerViewSupport
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.DebuggerSupportUtils
import org.jetbrains.debugger.MemberFilter
import org.jetbrains.debugger.PresentationProvider
import org.jetbrains.debugger.RejectErrorReporter
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.ScopeType
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType

open class JavaScriptDebuggerViewSupport(val debugProcess: JavaScriptDebugProcess<*>) : BasicDebuggerViewSupport() {
  // on resume all cached values clear
  private val scopeToMemberFilter = ConcurrentHashMap<Scope, Promise<MemberFilter>>()

  /**
   * Scope objects and the filters derived from them only describe one paused state, so the cache
   * is emptied whenever the VM resumes or the page navigates.
   */
  init {
    debugProcess.connection.addDebugListener(object : DebugEventListener {
      override fun resumed(vm: Vm) {
        clear()
      }

      override fun navigated(newUrl: String) {
        clear()
      }

      private fun clear() {
        scopeToMemberFilter.clear()
      }
    })
  }

  override val vm: Vm?
    get() = debugProcess.mainVm

  override fun isInLibraryContent(sourceInfo: SourceInfo, script: Script?): Boolean {
    return debugProcess.isLibraryFile(script, sourceInfo)
  }

  /**
   * Only a local scope whose parent is a call frame with a known source position gets a computed
   * filter; every other case gets the shared default promise.
   */
  override fun getMemberFilter(context: VariableContext): Promise<MemberFilter> {
    val scope = context.scope
    if (scope == null || scope.type != ScopeType.LOCAL || context.parent !is CallFrameView) {
      return defaultMemberFilterPromise
    }

    val callFrame = context.parent as CallFrameView
    val sourcePosition = callFrame.sourcePosition ?: return defaultMemberFilterPromise

    var result = scopeToMemberFilter.get(scope)
    if (result != null) {
      return result
    }

    result = MemberFilterVisitor(this, callFrame).compute(sourcePosition, defaultMemberFilterPromise)
    // putIfAbsent resolves a race between two callers: whichever promise was stored first is
    // returned to both, and the later one is dropped.
    return scopeToMemberFilter.putIfAbsent(scope, result) ?: result
  }

  /**
   * Returns NO when there is nothing to show, YES once a position has been or will be reported;
   * for navigatable variables the positions arrive later through the callback.
   */
  override fun computeInlineDebuggerData(name: String, variable: Variable, context: VariableContext, callback: XInlineDebuggerDataCallback): ThreeState {
    val value = variable.value ?: return ThreeState.NO

    val valueType = value.type
    if (value is ObjectValue && value.className.isNullOrEmpty() &&
        value.valueString.isNullOrEmpty() && propertiesToShow.isEmpty()) {
      return ThreeState.NO
    }

    val xDebuggerUtil = XDebuggerUtil.getInstance()
    // Variables without their own PSI link are located by name in the code around the paused
    // position, and a function value for such a variable gets no inline data.
    if (variable !is NavigatableVariable) {
      if (valueType === ValueType.FUNCTION) {
        return ThreeState.NO
      }
      val variable = getVariable(name, context) ?: return ThreeState.NO
      val navigationElement = variable.navigationElement
      val file = navigationElement.containingFile.virtualFile ?: return ThreeState.NO
      // A position is reported only for a file whose document can be loaded.
      FileDocumentManager.getInstance().getDocument(file) ?: return ThreeState.NO
      callback.computed(xDebuggerUtil.createPositionByOffset(file, navigationElement.textOffset))
      return ThreeState.YES
    }

    // The PSI work runs as a non-blocking read action on the app executor, so this method returns
    // YES before any position has been reported.
    ReadAction.nonBlocking {
      // Line numbers already reported; each line is sent to the callback at most once.
      val lines = HashSet<Int>()
      val psiElement = (variable as NavigatableVariableBackedPsiElement).elementPointer.element
      if (psiElement is JSReferenceExpression) {
        val declarationElement = JSDebuggerSupportUtils.resolve(psiElement)
        val position = xDebuggerUtil.createPositionByElement(declarationElement)
        if (position != null && lines.add(position.line)) {
          callback.computed(position)
        }
      }

      val positions = variable.inlineReferences.filter { it.psiRange != null }.mapNotNull { ref ->
        xDebuggerUtil.createPositionByOffset(ref.virtualFile, ref.psiRange!!.startOffset)
      }
      val currentPosition = debugProcess.session.currentPosition
      // With no paused position, or at most one reference, every reference whose line has not been
      // reported yet is sent.
      if (currentPosition == null || positions.size <= 1) {
        positions.filter { lines.add(it.line) }.forEach { callback.computed(it) }
        return@nonBlocking
      }

      val debugLine = currentPosition.line
      var nearestLine = Int.MAX_VALUE
      var bestPos = positions[0]
      for (pos in positions) {
        val distance = Math.abs(debugLine - pos.line)
        if (distance < nearestLine) {
          nearestLine = distance
          bestPos = pos
        }
      }
      if (lines.add(bestPos.line)) {
        callback.computed(bestPos)
      }
    }.submit(AppExecutorUtil.getAppExecutorService())
    return ThreeState.YES
  }

  /**
   * All source lookups funnel into the debug process; without a script there is nothing to
   * resolve.
   */
  override fun getSourceInfo(script: Script?, frame: CallFrame): SourceInfo? {
    return if (script == null) null else getSourceInfo(frame.functionName, script, frame.line, frame.column)
  }

  /**
   * Returns null when there is no main VM or the URL matches no known script.
   */
  override fun getSourceInfo(functionName: String?, scriptUrl: String, line: Int, column: Int): SourceInfo? {
    val vm = vm ?: return null
    val script = vm.scriptManager?.findScriptByUrl(scriptUrl) ?: return null
    return getSourceInfo(functionName, script, line, column)
  }

  override fun getSourceInfo(functionName: String?, script: Script, line: Int, column: Int): SourceInfo? {
    return debugProcess.getSourceInfo(functionName, script, line, column)
  }

  override fun isMemberVisible(variable: Variable): Boolean {
    return super.isMemberVisible(variable) && isVariableVisible(variable)
  }

  /**
   * Presentation is chosen in order: the value's own provider, raw node text, the standard form
   * when the class name and description differ, the subclass hook, and finally a summary built
   * from the configured properties.
   */
  override fun computeObjectPresentation(value: ObjectValue, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon) {
    if (value is PresentationProvider && (value as PresentationProvider).computePresentation(node, icon)) {
      return
    }

    if (value.type === ValueType.NODE) {
      val string = value.valueString!!
      node.setPresentation(icon, object : XValuePresentation() {
        override fun renderValue(renderer: XValuePresentation.XValueTextRenderer) {
          renderer.renderValue(string)
        }
      }, true)
      return
    }

    // When the class name equals the description, the description adds nothing, so the code below
    // tries a richer presentation.
    if (value.className != value.valueString) {
      VariableView.setObjectPresentation(value, icon, node)
      return
    }

    if (computeObjectSpecificPresentation(value, variable, context, node, icon, propertiesToShow)) {
      return
    }

    if (propertiesToShow.isEmpty() || value.hasProperties() == ThreeState.NO) {
      VariableView.setObjectPresentation(value, icon, node)
    }
    else {
      // The node is passed as the obsolescence marker, so results arriving after the node is
      // discarded are ignored.
      value.getProperties(propertiesToShow, context.evaluateContext, node as Obsolescent)
        .onSuccess(node) { properties ->
          // show the loaded property values inline next to the object
          val shown = properties.mapNotNull { property -> property.value?.valueString?.let { "${property.name}: $it" } }
          // If none of the loaded properties has a value string, the standard object presentation
          // is used; otherwise properties x=1 and y=2 render as "x: 1, y: 2" after the class name.
          if (shown.isEmpty()) {
            VariableView.setObjectPresentation(value, icon, node)
          }
          else {
            node.setPresentation(icon, value.className, shown.joinToString(", "), true)
          }
        }
        .onError(RejectErrorReporter(debugProcess.session))
    }
  }

  /**
   * Hook for subclasses: return true once the node's presentation is set, so the generic property
   * summary is skipped; the default handles nothing.
   */
  protected open fun computeObjectSpecificPresentation(objectValue: ObjectValue,
                                                       variable: Variable,
                                                       context: VariableContext,
                                                       node: XValueNode,
                                                       icon: Icon,
                                                       propertiesToShow: List<String>): Boolean {
    return false
  }

  override fun computeArrayPresentation(value: Value, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon) {
    VariableView.setArrayPresentation(value, context, icon, node)
  }

  override fun createFrameEvaluator(frame: CallFrameView): ChromeEvaluator {
    return ChromeEvaluator(frame)
  }

  override fun transformErrorOnGetUsedReferenceValue(value: Value?, error: String?): Value? {
    // A TypeError or ReferenceError object in a used-reference value is shown as undefined instead
    // of as an error object.
    return if (value is ObjectValue && (value.className == "TypeError" || value.className == "ReferenceError")) PrimitiveValue.UNDEFINED else super.transformErrorOnGetUsedReferenceValue(value, error)
  }

  override fun canNavigateToSource(variable: Variable, context: VariableContext): Boolean {
    if (variable is NavigatableVariable) {
      return variable.hasSourcePosition()
    }

    val scope = context.scope
    // Without its own position, a variable can only be navigated to when it sits in a local,
    // closure or catch scope of a frame with a source position, because getVariable searches from
    // that position.
    return scope != null && (scope.type == ScopeType.LOCAL || scope.type == ScopeType.CLOSURE || scope.type == ScopeType.CATCH) && context.parent is CallFrameView && (context.parent as CallFrameView).sourcePosition != null
  }

  override fun computeSourcePosition(name: String, value: Value?, variable: Variable, context: VariableContext, navigatable: XNavigatable) {
    if (variable is NavigatableVariable) {
      navigatable.setSourcePosition((variable as NavigatableVariable).sourcePosition)
    }
    else {
      val variable = getVariable(name, context)
      if (variable != null) {
        navigatable.setSourcePosition(DebuggerSupportUtils.calcSourcePosition(variable))
      }
    }
  }

  /**
   * Searches the innermost function enclosing the paused position, or the whole file when none
   * encloses it, and returns the first variable with the given name in depth-first walk order.
   */
  private fun getVariable(variableSourceName: String, context: VariableContext): JSVariable? {
    val view = context.parent as? CallFrameView ?: return null
    val sourcePosition = view.sourcePosition ?: return null

    val contextElement = getContextElement(sourcePosition.file, sourcePosition.offset, debugProcess.session.project) ?: return null
    val host = PsiTreeUtil.getParentOfType(contextElement, JSFunction::class.java) ?: contextElement.containingFile ?: return null

    var result: JSVariable? = null
    (host as NavigatablePsiElement).accept(object : JSRecursiveWalkingElementVisitor() {
      override fun visitJSVariable(node: JSVariable) {
        // Later matches are ignored, but the walk still continues through the whole tree.
        if (result == null && node.name == variableSourceName) {
          result = node
        }
        super.visitJSVariable(node)
      }
    })
    return result
  }

  override fun rawNameToSource(variable: Variable): String {
    return debugProcess.normalizeMemberName(variable.name)
  }

  /**
   * Resolution order: a pending download of the script's VM file, then the local file found for
   * the script when URL lookup is allowed, then the VM source downloaded and recorded under the
   * script's URL.
   */
  fun getFileByUrlOrVmSource(script: Script, tryToResolveByUrl: Boolean): Promise<VirtualFile> {
    val vmScriptFile = script.getUserData(VM_SCRIPT_FILE_KEY)
    if (vmScriptFile != null) {
      // A null promise means nothing is pending for that VM file, so resolution falls through to
      // the steps below.
      val promise = vmScriptFile.ensureDownloaded()
      if (promise != null) {
        return promise
      }
    }

    val url = script.url
    if (tryToResolveByUrl) {
      //noinspection SpellCheckingInspection
      if (!url.getPath().endsWith("!transpiled")) {
        val file = debugProcess.findFile(script)
        if (file != null) {
          return Promises.resolvedPromise(file)
        }
      }
    }

    return getVmFile(script).ensureDownloaded()
      .onSuccess { debugProcess.saveResolvedFile(url, it) }
  }

  override fun computeReceiverVariable(context: VariableContext, callFrame: CallFrame, node: XCompositeNode): Promise<*> {
    // The registry flag defaults to false, so the evaluation-based receiver is tried first and the
    // superclass is used only when it yields null.
    if (!Registry.`is`("js.debugger.use.vm.receiver", false)) {
      val promise = computeReceiverVariableUsingEvaluate(callFrame, context, node)
      if (promise != null) {
        return promise
      }
    }

    return super.computeReceiverVariable(context, callFrame, node)
  }

  private fun computeReceiverVariableUsingEvaluate(callFrame: CallFrame, context: VariableContext, node: XCompositeNode): Promise<*>? {
    // Walks up the context chain to the nearest call frame view, which may be several levels above
    // this context.
    val view = generateSequence(context) { it.parent }.find { it is CallFrameView } as? CallFrameView ?: return null
    val sourcePosition = view.sourcePosition ?: return null
    val virtualFile = sourcePosition.file ?: return null

    return runReadAction {
      val project = debugProcess.session.project
      val psiFile = PsiManager.getInstance(project).findFile(virtualFile) ?: return@runReadAction null

      try {
        val document = PsiDocumentManager.getInstance(project).getDocument(psiFile)!!
        // The offset is taken from the frame's source position, which is already expressed in
        // this document's coordinates.
        val offset = sourcePosition.offset
        val element = psiFile.findElementAt(offset) ?: return@runReadAction null
        val scope = JSUseScopeProvider.getLexicalScopeOrFile(element)
        // Only arrow functions are handled here: "this" is evaluated in the frame and added as the
        // node's single child, and an evaluation error is shown on the node.
        if (scope is JSFunctionExpression && scope.isArrowFunction) {
          return@runReadAction callFrame.evaluateContext.evaluate("this")
            .onSuccess(node) { result ->
              node.addChildren(XValueChildrenList.singleton(VariableView("this", VariableImpl("this", result.value), context)), false)
            }
            .onError(node) { error ->
              node.setErrorMessage(error.message ?: error.toString())
            }
        }
      }
      catch (e: Exception) {
        // fall back to the default receiver computation
      }
      // Null is returned for any other scope, and after any exception, so the caller falls back to
      // the superclass receiver.
      null
    }
  }
}
