/*
 * Maps the script classes that Nashorn generates inside a Java debuggee to JavaScript files in the
 * project, and back again, so the Java debugger can set breakpoints, show stack frames and check
 * breakpoint conditions in JS sources. The factory first stores a lazily built source-map handler
 * on the debug process and then returns a position manager. Breakpoints go through
 * createPrepareRequest, which records each matching prepared script class in a file-to-class map
 * that getAllClasses reads later. Frames and positions go the other way through getVirtualFile,
 * which resolves the VM source name against several roots in a fixed order. One JdiSuspendContext
 * is shared by frames and condition evaluation until the process resumes or detaches.
 */
package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.DebuggerGlobalSearchScope
import com.intellij.debugger.NoDataException
import com.intellij.debugger.PositionManager
import com.intellij.debugger.PositionManagerFactory
import com.intellij.debugger.SourcePosition
import com.intellij.debugger.engine.DebugProcess
import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.debugger.engine.DebugProcessListener
import com.intellij.debugger.engine.DebuggerManagerThreadImpl
import com.intellij.debugger.engine.PositionManagerEx
import com.intellij.debugger.engine.SuspendContext
import com.intellij.debugger.engine.evaluation.EvaluationContext
import com.intellij.debugger.impl.DebuggerUtilsAsync
import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.intellij.debugger.requests.ClassPrepareRequestor
import com.intellij.execution.CommonProgramRunConfigurationParameters
import com.intellij.javascript.debugger.JavaScriptDebuggerEvaluator
import com.intellij.javascript.debugger.nashorn.jdi.JavaDebuggerViewSupport
import com.intellij.javascript.debugger.nashorn.jdi.JdiSuspendContext
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.roots.CompilerModuleExtension
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.util.text.StringUtilRt
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.util.ThreeState
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XValueNode
import com.sun.jdi.AbsentInformationException
import com.sun.jdi.BooleanValue
import com.sun.jdi.Location
import com.sun.jdi.ReferenceType
import com.sun.jdi.request.ClassPrepareRequest

import java.io.File
import java.util.HashMap

import javax.swing.Icon

import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import org.jetbrains.io.LocalFileFinder

class NashornPositionManagerFactory : PositionManagerFactory() {
  private class NashornPositionManager(private val debugProcess: DebugProcess) : PositionManagerEx() {
    /**
     * Filled only by class-prepare callbacks. A class prepared later for the same file replaces
     * the earlier one, and getAllClasses throws NoDataException for a file with no entry.
     */
    private val mapping = HashMap<VirtualFile, ReferenceType>()
    /**
     * Created on first use by getOrCreateSuspendManager and cleared by the listener in init, so
     * all frames of one suspension share one value manager.
     */
    private var suspendContext: JdiSuspendContext? = null

    companion object {
      private const val NASHORN_SCRIPT_FQN = "jdk.nashorn.internal.scripts.Script"
      private const val NASHORN_SCRIPT_PREFIX = "$NASHORN_SCRIPT_FQN$"
      /**
       * The trailing star makes the class-prepare request match every class whose name starts with
       * the script prefix.
       */
      private const val NASHORN_SCRIPT_NAME_PATTERN = "$NASHORN_SCRIPT_PREFIX*"

      /**
       * Throwing NoDataException tells the debugger that this manager has no data for positions
       * outside JS files.
       */
      private fun checkJsFile(position: SourcePosition) {
        if (!isNashornApplicable(position)) {
          throw NoDataException.INSTANCE
        }
      }

      /**
       * Returns the first hit in root order, so earlier roots win when the same relative path
       * exists twice. An empty array gives null.
       */
      private fun findFileByRelativePath(path: String, roots: Array<VirtualFile>): VirtualFile? {
        for (root in roots) {
          val file = root.findFileByRelativePath(path)
          if (file != null) {
            return file
          }
        }
        return null
      }

      /**
       * Returns null for a null or empty source name. Backslashes become slashes and dot segments
       * are collapsed, so "lib\..\app.js" becomes "app.js". sourceName() may throw
       * AbsentInformationException, which the callers catch.
       */
      private fun getNormalizedVmPath(referenceType: ReferenceType): String? {
        val name = StringUtil.nullize(referenceType.sourceName()) ?: return null
        return FileUtil.toCanonicalPath(FileUtil.toSystemIndependentName(name), '/')
      }

      private fun isNashornScriptLocation(location: Location): Boolean {
        return location.declaringType().name().startsWith(NASHORN_SCRIPT_PREFIX)
      }

      /**
       * Each output root that is a prefix of vmPath yields a relative path, which is looked up
       * under the given source root or, if none is given, under every module source root. For
       * example, output root /out/prod and vmPath /out/prod/js/a.js give js/a.js, which is then
       * searched under the source roots.
       */
      private fun getSourceFileByOutput(vmPath: String, module: Module, sourceRootForFile: VirtualFile?): VirtualFile? {
        val compilerModuleExtension = CompilerModuleExtension.getInstance(module) ?: return null
        return ReadAction.compute<VirtualFile?, RuntimeException> {
          // Fetched only once an output root matches, and at most once per call.
          var sourceRoots: Array<VirtualFile>? = null
          for (outputRoot in compilerModuleExtension.getOutputRoots(true)) {
            val outputRootPath = outputRoot.path
            val relativePath = FileUtilRt.getRelativePath(outputRootPath, vmPath, '/')
            if (relativePath != null) {
              val file = if (sourceRootForFile == null) {
                if (sourceRoots == null) {
                  sourceRoots = ModuleRootManager.getInstance(module).sourceRoots
                }

                findFileByRelativePath(relativePath, sourceRoots!!)
              }
              else {
                sourceRootForFile.findFileByRelativePath(relativePath)
              }
              if (file != null) {
                return@compute file
              }
            }
          }
          null
        }
      }
    }

    init {
      // A resume or detach makes the values of the previous suspension stale, so the cached
      // context is dropped and rebuilt for the next frame.
      debugProcess.addDebugProcessListener(object : DebugProcessListener {
        override fun processDetached(process: DebugProcess, closedByUser: Boolean) {
          suspendContext = null
        }

        override fun resumed(javaSuspendContext: SuspendContext) {
          suspendContext = null
        }
      })
    }

    /**
     * Tries, in order: the module's output mapping, the path relative to module source roots and
     * then content roots, the project base directory, the run configuration's working directory,
     * and finally LocalFileFinder. The first match wins. A missing or empty source name gives
     * null.
     */
    private fun getVirtualFile(location: Location): VirtualFile? {
      val vmPath = try {
        getNormalizedVmPath(location.declaringType())
      }
      catch (ignored: AbsentInformationException) {
        return null
      } ?: return null

      var file: VirtualFile? = null
      val searchScope = debugProcess.searchScope
      if (searchScope is DebuggerGlobalSearchScope) {
        val module = searchScope.moduleIfAny
        if (module != null) {
          file = getSourceFileByOutput(vmPath, module, null)
          if (file == null) {
            file = ReadAction.compute<VirtualFile?, RuntimeException> {
              val moduleRootManager = ModuleRootManager.getInstance(module)
              var file = findFileByRelativePath(vmPath, moduleRootManager.sourceRoots)
              if (file == null) {
                file = findFileByRelativePath(vmPath, moduleRootManager.contentRoots)
              }
              file
            }
          }
        }
      }

      // Reached when there is no module scope or the module lookup failed.
      if (file == null) {
        file = debugProcess.project.baseDir.findFileByRelativePath(vmPath)
      }

      if (file == null) {
        (debugProcess as? DebugProcessImpl)?.xdebugProcess?.session?.runProfile?.let {
          (it as? CommonProgramRunConfigurationParameters)?.workingDirectory?.let {
            // resolve the script path against the run configuration's working directory
            file = VfsUtil.findFileByIoFile(File(it, vmPath), true)
          }
        }

        if (file == null) {
          // Last resort, which lets an absolute vmPath resolve directly.
          file = LocalFileFinder.findFile(vmPath)
        }
      }
      return file
    }

    override fun createStackFrame(jdiFrame: StackFrameProxyImpl, debugProcess: DebugProcessImpl, location: Location): XStackFrame? {
      if (!isNashornScriptLocation(location)) {
        return null
      }

      val file = getVirtualFile(location)
      val sourceMapHandler = debugProcess.getUserData(NASHORN_SOURCE_MAP_HANDLER_KEY)?.value
      val sourceInfo = sourceMapHandler?.getSourceInfo(file, location) ?: if (file == null) null else SourceInfo(file, location.lineNumber() - 1)
      if (sourceInfo == null) {
        return null
      }
      return CallFrameView(NashornCallFrame(
        getOrCreateSuspendManager(debugProcess).valueManager, jdiFrame, sourceInfo.line, sourceInfo.column), DEBUGGER_VIEW_SUPPORT, sourceInfo = sourceInfo)
    }

    /**
     * Reuses the context cached for the current suspension so that values from different frames
     * share one manager.
     */
    private fun getOrCreateSuspendManager(debugProcess: DebugProcessImpl): JdiSuspendContext {
      var suspendContext = suspendContext
      if (suspendContext == null) {
        suspendContext = JdiSuspendContext(debugProcess)
        this.suspendContext = suspendContext
      }
      return suspendContext
    }

    /**
     * Non-script locations give UNSURE so other handling decides. If the expression is exactly a
     * visible variable, a boolean variable gives its value and any other type gives UNSURE.
     * Otherwise the expression is evaluated as JavaScript, and only a BOOLEAN result whose string
     * is "true" counts as true. Any exception is logged and gives UNSURE.
     */
    override fun evaluateCondition(context: EvaluationContext, frame: StackFrameProxyImpl, location: Location, expression: String): ThreeState {
      if (!isNashornScriptLocation(location)) {
        return ThreeState.UNSURE
      }

      // Frame and value access through JDI happens on the debugger manager thread, and this
      // assertion enforces that.
      DebuggerManagerThreadImpl.assertIsManagerThread()

      try {
        val jdiValue = frame.visibleValueByName(expression)
        if (jdiValue != null) {
          if (jdiValue is BooleanValue) {
            return ThreeState.fromBoolean(jdiValue.booleanValue())
          }
          return ThreeState.UNSURE
        }

        val debugProcess = context.debugProcess
        val value = doEvaluate(expression, frame, getOrCreateSuspendManager(debugProcess as DebugProcessImpl).valueManager, context)
        if (value.type != ValueType.BOOLEAN) {
          return ThreeState.UNSURE
        }
        return ThreeState.fromBoolean("true" == value.valueString)
      }
      catch(e: Exception) {
        LOG.warn(e)
      }

      return ThreeState.UNSURE
    }

    /**
     * A null location or a non-script class throws NoDataException. A file that resolves but has
     * no PSI throws it too. The returned line is 0-based, taken from the 1-based JDI line.
     */
    override fun getSourcePosition(location: Location?): SourcePosition? {
      if (location == null || !isNashornScriptLocation(location)) {
        throw NoDataException.INSTANCE
      }

      val virtualFile = getVirtualFile(location)
      if (virtualFile != null) {
        val psiFile = PsiManager.getInstance(debugProcess.project).findFile(virtualFile)
        if (psiFile != null) {
          return SourcePosition.createFromLine(psiFile, location.lineNumber() - 1)
        }
      }

      throw NoDataException.INSTANCE
    }

    override fun getAllClasses(classPosition: SourcePosition): List<ReferenceType> {
      checkJsFile(classPosition)
      // Fails with NoDataException until a class-prepare callback has mapped this file.
      return listOf(mapping[classPosition.file.virtualFile] ?: throw NoDataException.INSTANCE)
    }

    override fun locationsOfLine(type: ReferenceType, position: SourcePosition): List<Location> {
      checkJsFile(position)

      try {
        // The SourcePosition line is 0-based while JDI expects 1-based lines in the "Java"
        // stratum, hence the + 1.
        return DebuggerUtilsAsync.locationsOfLineSync(type, "Java", null, position.line + 1)
      }
      catch (e: AbsentInformationException) {
        return emptyList()
      }

    }

    /**
     * True only when a module scope exists and vmPath maps through that module's output roots to a
     * file under the given source root.
     */
    private fun isInOutput(vmPath: String, sourceRootForFile: VirtualFile?): Boolean {
      val searchScope = debugProcess.searchScope
      if (searchScope !is DebuggerGlobalSearchScope) {
        return false
      }

      val module = searchScope.moduleIfAny
      if (module != null) {
        return getSourceFileByOutput(vmPath, module, sourceRootForFile) != null
      }
      else {
        return false
      }
    }

    override fun createPrepareRequest(requestor: ClassPrepareRequestor, position: SourcePosition): ClassPrepareRequest? {
      checkJsFile(position)

      val requestsManager = debugProcess.requestsManager
      // The callback runs for each prepared class matching the script pattern. It forwards the
      // class to the requestor only when the class's source name fits this breakpoint's file.
      return requestsManager.createClassPrepareRequest({ debuggerProcess: DebugProcess, referenceType: ReferenceType ->
        val vmPath = try {
          getNormalizedVmPath(referenceType)
        }
        catch (ignored: AbsentInformationException) {
          return@createClassPrepareRequest
        }

        if (vmPath == null || vmPath == "<eval>" || vmPath.startsWith("nashorn:")) {
          // ignore <eval> and built-in nashorn: scripts
          return@createClassPrepareRequest
        }

        val file = position.file.virtualFile
        // Null when the file is not under a source root. getSourceFileByOutput then searches all
        // module source roots instead.
        val sourceRootForFile = ProjectFileIndex.getInstance(debuggerProcess.project).getSourceRootForFile(file)
        if (!isInOutput(vmPath, sourceRootForFile)) {
          // not found via module output, so require the local file path to end with vmPath
          val filePath = file.path
          // For example, a local path /home/p/js/a.js matches vmPath js/a.js. On a
          // case-insensitive file system the comparison ignores case.
          if (if (file.isCaseSensitive) !filePath.endsWith(vmPath) else !StringUtilRt.endsWithIgnoreCase(filePath, vmPath)) {
            return@createClassPrepareRequest
          }
        }

        // Recorded before notifying the requestor, so getAllClasses can already find the class
        // while the requestor handles it.
        mapping.put(file, referenceType)
        requestor.processClassPrepare(debuggerProcess, referenceType)
      }, NASHORN_SCRIPT_NAME_PATTERN)
    }
  }

  override fun createPositionManager(process: DebugProcess): PositionManager {
    // Stored before the manager exists so createStackFrame can read it. The handler is built only
    // on first access.
    process.putUserData(NASHORN_SOURCE_MAP_HANDLER_KEY, lazy { NashornSourceMapHandler(process.project) })
    return NashornPositionManager(process)
  }

  companion object {
    internal val LOG = Logger.getInstance(NashornPositionManagerFactory::class.java)

    /**
     * Applies only to positions whose PSI file is a JSFile.
     */
    fun isNashornApplicable(position: SourcePosition): Boolean {
      return position.file is JSFile
    }

    /**
     * Nashorn objects and arrays get the generic JS presentations, and every other value falls
     * back to the Java view support. Frames are evaluated with the JavaScript evaluator.
     */
    private val DEBUGGER_VIEW_SUPPORT = object : JavaDebuggerViewSupport() {
      override fun computeObjectPresentation(value: ObjectValue, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon) {
        if (value is NashornObject) {
          VariableView.setObjectPresentation(value, icon, node)
        }
        else {
          super.computeObjectPresentation(value, variable, context, node, icon)
        }
      }

      override fun computeArrayPresentation(value: Value, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon) {
        if (value is NashornArray) {
          VariableView.setArrayPresentation(value, context, icon, node)
        }
        else {
          super.computeArrayPresentation(value, variable, context, node, icon)
        }
      }

      override fun createFrameEvaluator(frame: CallFrameView): XDebuggerEvaluator {
        return JavaScriptDebuggerEvaluator(frame)
      }
    }
  }
}
