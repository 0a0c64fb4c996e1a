/*
 * Builds the member filter for a paused call frame, which picks the variables and expressions the
 * debugger shows there. compute checks whether the script's source map needs the generated script.
 * If it does, it loads that file asynchronously and stores it in transpiledFile before the PSI
 * visit; otherwise it visits at once. visit may build a NameMapper from the generated document and
 * offers the element to each JavaScriptDebugAware extension. If none of them returns a filter, it
 * collects variables and expressions in the enclosing function or file. transpiledFile is shared
 * between the two paths, so it has to be set before doCompute runs for name mapping to happen.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.xdebugger.XSourcePosition
import com.jetbrains.javascript.debugger.JavaScriptDebugAware
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.MemberFilter
import org.jetbrains.debugger.PsiVisitors
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.frame.CallFrameView

class MemberFilterVisitor(private val viewSupport: JavaScriptDebuggerViewSupport, private val callFrameView: CallFrameView) : PsiVisitors.Visitor<MemberFilter> {

  /**
   * Transpiled file which should be used for finding members.
   */
  private var transpiledFile: VirtualFile? = null

  /**
   * Loading the generated file is needed only when the map has name mappings or one of the two
   * registry switches is on; otherwise the filter is computed synchronously.
   */
  fun compute(position: XSourcePosition, defaultMemberFilterPromise: Promise<MemberFilter>): Promise<MemberFilter> {
    val script = callFrameView.script
    val sourceMap = script?.sourceMap

    // load transpiled file with js code
    // mapping names using location by source code lazy
    if (sourceMap != null && (sourceMap.hasNameMappings || Registry.`is`("js.debugger.map.this.by.source.code", false) || Registry.`is`("js.debugger.name.mappings.by.source.code"))) {
      // The field is assigned inside the callback before doCompute, because visit reads it; if the
      // order were reversed, visit would find null and skip name mapping.
      return findTranspiledFile(script!!).then { transpiledFile -> this@MemberFilterVisitor.transpiledFile = transpiledFile; doCompute(position) }
    }
    else {
      val memberFilter = doCompute(position)
      // When the visit falls back to viewSupport itself, the caller's default promise is returned
      // rather than a resolved promise wrapping viewSupport.
      return if (memberFilter === viewSupport) defaultMemberFilterPromise else Promises.resolvedPromise<MemberFilter>(memberFilter)
    }
  }

  /** The generated script's file: the local file at its URL, else the source the VM holds. */
  private fun findTranspiledFile(script: Script): Promise<VirtualFile> = viewSupport.getFileByUrlOrVmSource(script, true)

  private fun getParentFunction(element: PsiElement): JSFunction? = PsiTreeUtil.getParentOfType(element, JSFunction::class.java)

  private fun doCompute(position: XSourcePosition): MemberFilter {
    return PsiVisitors.visit(position, viewSupport.debugProcess.session.project, this, viewSupport)!!
  }

  override fun visit(position: XSourcePosition, element: PsiElement, positionOffset: Int, document: Document): MemberFilter {
    val script = callFrameView.script
    val sourceMap = script?.sourceMap

    var nameMapper: NameMapper? = null
    // check, that transpiled and released file is loaded
    if (sourceMap != null && transpiledFile != null) {
      // check for valid loaded document
      val transpiledDocument = FileDocumentManager.getInstance().getDocument(transpiledFile!!)
      // A missing or empty document means the generated text isn't available, so nameMapper stays
      // null and names are used as they are.
      if (transpiledDocument != null && transpiledDocument.textLength > 0) {
        val callFrame = callFrameView.callFrame
        // The generated mapping at the frame's line and column gives the source file, and all
        // mappings for that source are handed to the mapper.
        val generatedMapping = sourceMap.generatedMappings.get(callFrame.line, callFrame.column)
        if (generatedMapping != null) {
          nameMapper = JavaScriptNameMapper(document, transpiledDocument,
                                            sourceMap.findSourceMappings(generatedMapping.source), sourceMap, transpiledFile!!)
        }
      }
    }

    // Extensions are asked in order, and the first non-null filter wins; the default collection
    // below runs only if every extension returns null.
    for (debugAware in JavaScriptDebugAware.EP_NAME.getExtensions()) {
      val memberFilter = debugAware.createMemberFilter(nameMapper, element, positionOffset)
      if (memberFilter != null) {
        return memberFilter
      }
    }

    val jsFunction = getParentFunction(element)
    val visibilityScope = jsFunction ?: element.containingFile
    // With neither an enclosing function nor a containing file, viewSupport is returned, which
    // compute turns into the default promise.
    if (visibilityScope == null) {
      return viewSupport
    }

    val visitor = VariablesAndExpressionsCollector(positionOffset, visibilityScope, nameMapper, element)
    // Outside a function the whole file is walked; inside one, only the function body is walked,
    // after each parameter has been passed to the mapper.
    if (jsFunction == null) {
      visibilityScope.accept(visitor)
    }
    else {
      if (nameMapper != null) {
        for (parameter in jsFunction.parameterVariables) {
          nameMapper.map(parameter)
        }
      }

      val statement = jsFunction.block
      statement?.accept(visitor)
    }

    val vars = visitor.getVariableDeclaredAfter()
    val expressions = visitor.expressions.values
    // Maps raw generated names to source names, and is empty when no mapper was built.
    val mangledNames = nameMapper?.getRawNameToSource() ?: emptyMap()
    return MyMemberFilter(vars, expressions, mangledNames, viewSupport.debugProcess)
  }
}
