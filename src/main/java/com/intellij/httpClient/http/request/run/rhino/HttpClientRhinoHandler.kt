/*
 * Runs user JavaScript handler scripts with Rhino. The script's import and export syntax is
 * removed, the remaining code is placed into a handler template from the classpath, and it is
 * compiled in interpreted ES6 mode. initScript builds a graph of RhinoModule objects, and its
 * Loader compiles each imported file once. prepareAndExec then runs dependencies depth-first
 * before the module that imports them, giving each module its own scope linked by live
 * getter/setter bindings. Compile, preprocessing and runtime failures are printed through the
 * optional printer and rethrown as ExecutionException with positions mapped back to the user's
 * files.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.rhino.modules.ExportDescriptor
import com.intellij.httpClient.http.request.run.rhino.modules.ExportImportProcessingException
import com.intellij.httpClient.http.request.run.rhino.modules.ExportImportProcessor
import com.intellij.httpClient.http.request.run.rhino.modules.RhinoModule
import com.intellij.httpClient.http.request.run.rhino.modules.RhinoModuleDependency
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.isFile
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlin.io.readText
import org.jetbrains.annotations.Nls
import org.mozilla.javascript.Context
import org.mozilla.javascript.EvaluatorException
import org.mozilla.javascript.JavaScriptException
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeJavaObject
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.Script
import org.mozilla.javascript.ScriptRuntime
import org.mozilla.javascript.ScriptStackElement
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.WrappedException

/**
 * Subclasses supply template resource names and call initScript, prepareAndExec and the
 * stdlib/prelude helpers; the printer field is the only mutable state shared by the output
 * helpers.
 */
abstract class HttpClientRhinoHandler {
  companion object {
    /**
     * Part of the source name given to the spliced main script, so stack frames and errors from
     * the user's code can be recognised by that name.
     */
    internal const val FUNCTION_NAME: String = "jsHandler"
    /**
     * Marker inside the handler template that initScript replaces with the user's script after its
     * import and export syntax is removed.
     */
    private const val PLACEHOLDER = "//<CUSTOM_SCRIPT_PLACEHOLDER>"
    private val LOG: Logger = logger<HttpClientRhinoHandler>()

    /**
     * Rhino source name of the main script when compileScript gets no path; error remapping
     * compares frame and exception source names against it to substitute the user's file URL.
     */
    @JvmStatic
    internal fun getCurrentSourceName(): String {
      return "<$FUNCTION_NAME script>"
    }

    /**
     * Source name of the prelude script; frames with this name are dropped from remapped stack
     * traces.
     */
    @JvmStatic
    internal fun getPreludeSourceName(): String = "<HTTP Client handler prelude>"

    /**
     * Source name used for the stdlib script, which is compiled with this name as its path.
     */
    @JvmStatic
    internal fun getStdlibSourceName(): String = "<HTTP Client handler stdlib>"
  }

  /**
   * When null, every print helper silently drops its text, so scripts can run without a console.
   */
  internal var printer: HttpClientOutputPrinter? = null

  protected fun printStdoutAsJson(obj: String) {
    printer?.print(obj, HttpClientOutputPrinter.TextType.JSON_OUTPUT)
  }

  internal fun printStdout(text: String) {
    printer?.print(text, HttpClientOutputPrinter.TextType.NORMAL_OUTPUT)
  }

  internal fun printStderr(text: String) {
    printer?.print(text, HttpClientOutputPrinter.TextType.ERROR_OUTPUT)
  }

  private fun compileScript(text: String, scriptStartLine: Int, sourceLineOffset: Int, path: String?): Script {
    val start = System.currentTimeMillis()

    val context = Context.enter()
    context.setLanguageVersion(Context.VERSION_ES6)
    val compilationErrors = mutableListOf<CompilationError>()

    return try {
      context.setOptimizationLevel(-1)
      val current = context.getErrorReporter()
      // The reporter closure receives the previous reporter, the list to fill and scriptStartLine.
      context.setErrorReporter(HttpClientRhinoHandlerCompileScriptClosure1x1(current, compilationErrors, scriptStartLine))
      val s = path ?: getCurrentSourceName()
      context.compileString(text, s, sourceLineOffset + 1, null)
    }
    catch (e: EvaluatorException) {
      if (e.details() == getCompilerErrorMessage(compilationErrors)) {
        throw CompilationErrorException(compilationErrors)
      }
      throw e
    }
    finally {
      // Pairs with Context.enter above; it runs on failure too, so the context does not stay bound
      // to the thread.
      Context.exit()

      LOG.debug("Compiled Rhino script in " + (System.currentTimeMillis() - start) + "ms")
    }
  }

  /**
   * Rebuilds Rhino's summary message for the collected count, e.g. "got 2 syntax errors" wording
   * for two entries, so compileScript can recognise the summary exception.
   */
  private fun getCompilerErrorMessage(compilationErrors: List<CompilationError>): String {
    return ScriptRuntime.messageProvider.getMessage("msg.got.syntax.errors", arrayOf(compilationErrors.size))
  }

  /**
   * Resolves fileName relative to the runtime class, so a leading "/" means a classpath root path.
   * A missing resource gives the "not found" message, and a read failure gives "failed reading".
   * An IOException raised outside the inner read, for example while closing the stream, is also
   * reported as "not found".
   */
  @Throws(ExecutionException::class)
  protected fun readJsHandlerTemplate(fileName: String): String {
    return try {
      this.javaClass.getResourceAsStream(fileName)?.use {
        try {
          BufferedReader(InputStreamReader(it, Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { br -> br.readText() }
        }
        catch (e: IOException) {
          throw ExecutionException(HttpClientExecutorBundle.message("http.request.failed.reading.0.error.message", fileName))
        }
      } ?: throw ExecutionException(HttpClientExecutorBundle.message("http.request.file.0.is.not.found.error.message", fileName))
    }
    catch (e: IOException) {
      throw ExecutionException(HttpClientExecutorBundle.message("http.request.file.0.is.not.found.error.message", fileName))
    }
  }

  /**
   * Uses the prelude source name both for error reports and as the Rhino path, with no line
   * shifting.
   */
  internal fun compilePrelude(fileName: String): Script {
    val text = readJsHandlerTemplate(fileName)
    return compileScript(text, getPreludeSourceName(), 0, 0, getPreludeSourceName())
  }

  /**
   * Compiles the bundled stdlib and exposes the helper objects to it as `__args`. That property
   * exists on scope only while the last closure runs, which receives the compiled script, context
   * and scope, and it is deleted afterwards.
   */
  internal fun initStdLib(context: Context, scope: ScriptableObject) {
    val stdlibText = readJsHandlerTemplate("/com/intellij/httpClient/http/request/run/rhino/js-rhino-stdlib.js")
    val script = compileScript(stdlibText, getStdlibSourceName(), 0, 0, getStdlibSourceName())

    scope.runWithObjectInScope("__args",
                               mapOf("urlSearchParamsSupport" to HttpClientRhinoHandlerInitStdLibClosure(context),
                                     "jsonPathSupport" to HttpClientHandlerJsonPathSupport(scope),
                                     "logSupport" to HttpClientHandlerLogSupport(
                                       HttpClientRhinoHandlerInitStdLibClosure2(this),
                                       HttpClientRhinoHandlerInitStdLibClosure3(this))
                               ),
                               HttpClientRhinoHandlerInitStdLibClosure4(script, context, scope))
    // put `__args` to `globalThis` in JS
  }

  /**
   * fullError holds the heading, the offending line with a caret and the position, and is printed;
   * notificationError is the heading alone, used as the ExecutionException message.
   */
  internal data class CompileError(val fullError: String, @NlsContexts.DialogMessage val notificationError: String)

  /**
   * Returns the main module and the zero-based template line where the user's code begins; callers
   * use that line to shift runtime line numbers back. The main module gets no exports, only
   * dependencies.
   */
  internal fun initScript(script: String, fileName: String, sourceFile: VirtualFile, sourceLineOffset: Int): Pair<RhinoModule, Int> {
    val (_, imports, vanillaScript) = try {
      ExportImportProcessor(script).process()
    }
    catch (e: ExportImportProcessingException) {
      throwPreprocessorException(sourceFile.presentableUrl, script, e, sourceLineOffset)
    }
    val template = readJsHandlerTemplate(fileName)
    val offset = template.indexOf(PLACEHOLDER, 0)
    val lineColumn = StringUtil.offsetToLineColumn(template, offset)
    val text = template.replaceRange(offset..offset + PLACEHOLDER.length, vanillaScript).toString()
    if (LOG.isTraceEnabled) {
      LOG.trace(text)
    }
    /**
     * Passes the user's file URL for error text but a null path, so Rhino names the code with
     * getCurrentSourceName and runtime remapping can find it.
     */
    val jsScript = compileScript(text, sourceFile.presentableUrl, lineColumn.line, sourceLineOffset, null)

    val module = RhinoModule(sourceFile, jsScript, emptyList())

    /**
     * One Loader per call shares its cache across all imports, so a file imported along several
     * paths is compiled once and represented by one RhinoModule.
     */
    val loader = Loader()
    /**
     * Imports are resolved relative to the script's directory; an unresolved one is reported at
     * the offset of its `from` string inside the user's script.
     */
    for (descriptor in imports) {
      val dependency =
        loader.loadModule(sourceFile.parent, descriptor.from.value)
        ?: throwPreprocessorException(sourceFile.presentableUrl, script,
                                      ExportImportProcessingException(descriptor.from.offset, HttpClientExecutorBundle.message(
                                        "http.client.export.import.processor.unresolved.module.message",
                                        descriptor.from.value)),
                                      sourceLineOffset)

      // match pairs the imported names with the dependency's exports and throws at the offending
      // offset when a name cannot be matched.
      val matching = try {
        descriptor.match(dependency.exports)
      }
      catch (e: ExportImportProcessingException) {
        throwPreprocessorException(sourceFile.presentableUrl, script, e, sourceLineOffset)
      }
      module.dependencies += RhinoModuleDependency(descriptor, dependency, matching)
    }
    return module to lineColumn.line
  }

  /**
   * Returns the module's scope and the URLs of every module executed, which callers can pass as
   * loadedFiles to throwRhinoExceptionWithCorrectPath.
   */
  internal fun Context.prepareAndExec(
    module: RhinoModule,
    initialScope: ScriptableObject,
  ): Pair<ScriptableObject, Set<String>> {
    val loadedModules: MutableMap<RhinoModule, ScriptableObject> = mutableMapOf()
    val scope = prepareAndExecImpl(this, module, initialScope, loadedModules)
    return scope to loadedModules.keys.mapTo(mutableSetOf()) { it.moduleFile.presentableUrl }
  }

  /**
   * The array elements are the Java map entry objects; setting the Array prototype from scope
   * makes JS array methods available on them.
   */
  internal fun toVariablesArray(global: HttpRequestGlobalContext.HttpClientVariables, scope: Scriptable): NativeArray {
    val entries = global.allVars.entries
    val array = NativeArray(entries.toTypedArray())
    array.setPrototype(ScriptableObject.getClassPrototype(scope, "Array"))
    return array
  }

  /**
   * Each property is put as a constant, so scripts cannot reassign them; the object is removed
   * from this scope after executable returns.
   */
  internal fun ScriptableObject.runWithObjectInScope(name: String, obj: Map<String, Any?>, executable: () -> Unit) {
    val nativeObject = NativeObject()
    obj.forEach { (name, value) ->
      nativeObject.putConst(name, nativeObject, value)
    }
    this.put(name, this, nativeObject)

    executable()

    this.delete(name)
  }

  /**
   * Converts low-level compile failures into ExecutionException after printing them.
   * CompilationErrorException is not a RhinoException, so the second catch receives it. Errors
   * located in the main script are attributed to sourceFileUrl, falling back to "jsHandler". All
   * errors are printed separated by blank lines, but only the first one's heading becomes the
   * exception message.
   */
  private fun compileScript(
    text: String,
    sourceFileUrl: String?,
    scriptStartLine: Int,
    sourceLineOffset: Int,
    path: String?,
  ): Script {
    try {
      return compileScript(text, scriptStartLine, sourceLineOffset, path)
    }
    catch (e: RhinoException) {
      printStderr(e.message!!)
      throw ExecutionException(e.message)
    }
    catch (e: CompilationErrorException) {
      val errors = e.errors.map {
        val s = if (it.fileName != getCurrentSourceName()) {
          it.fileName
        }
        else {
          if (sourceFileUrl != null) sourceFileUrl else "jsHandler"
        }
        getCompileError(it.message, it.lineSource, s, it.line, it.column)
      }
      val message = errors.joinToString(
        separator = "\n\n", transform = HttpClientRhinoHandlerCompileScriptMessageClosure)
      printStderr(message)
      throw ExecutionException(errors.first().notificationError)
    }
  }

  /**
   * Each module gets a fresh NativeObject whose parent is initialScope, so globals are visible
   * while top-level declarations stay per module. The scope is registered before dependencies run,
   * which stops cyclic imports from recursing: with A importing B importing A, B binds to A's
   * scope before A has executed. Dependencies always execute before the importing module.
   */
  private fun prepareAndExecImpl(
    context: Context,
    module: RhinoModule,
    initialScope: ScriptableObject,
    prepared: MutableMap<RhinoModule, ScriptableObject>,
  ): ScriptableObject {
    ProgressManager.checkCanceled()

    val scope = NativeObject()
    scope.setParentScope(initialScope)
    prepared[module] = scope

    for (dependency in module.dependencies) {
      val (descriptor, dependencyModule, matching) = dependency
      if (!prepared.containsKey(dependencyModule)) {
        prepareAndExecImpl(context, dependencyModule, initialScope, prepared)
      }
      // Present either from an earlier visit or from the recursive call just above.
      val dependencyScope = prepared[dependencyModule]!!

      // A default import binds the local name to the runtime name of the dependency's default
      // export.
      descriptor.defaultName?.let {
        val defaultExport = dependencyModule.exports.first(ExportDescriptor::isDefault)
        propagatePropertyFrom(scope, dependencyScope, it.value, defaultExport.runtimeName.value)
      }

      // A namespace import becomes a sealed object with a live binding for every export, the
      // default one under "default", stored as a constant.
      descriptor.namespace?.let {
        val namespaceObject = NativeObject()
        dependencyModule.exports.forEach { export ->
          ProgressManager.checkCanceled()
          val exportName = if (export.isDefault) "default" else export.exportName.value
          propagatePropertyFrom(namespaceObject, dependencyScope, exportName, export.runtimeName.value)
        }
        namespaceObject.sealObject()
        scope.putConst(it.value, scope, namespaceObject)
      }

      for ((itemDescriptor, export) in matching) {
        propagatePropertyFrom(scope, dependencyScope, itemDescriptor.runtimeName.value, export.runtimeName.value)
      }
    }
    // Runtime failures are remapped with the URLs of all modules prepared so far, so frames inside
    // imported files are kept.
    try {
      module.script.exec(context, scope)
    }
    catch (e: RhinoException) {
      throwRhinoExceptionWithCorrectPath(e, module.moduleFile.presentableUrl, 0,
                                         prepared.keys.mapTo(mutableSetOf()) { it.moduleFile.presentableUrl.toString() })
    }
    return scope
  }

  /**
   * Defines a live binding: the getter reads the current value from the exporting scope on each
   * access, so later changes are visible. The setter writes back unless the source is const, which
   * raises a JS error. Attributes 0 leave the property enumerable, configurable and writable.
   */
  private fun propagatePropertyFrom(
    target: ScriptableObject,
    otherScope: ScriptableObject,
    name: String,
    propagatedName: String,
  ) {
    target.defineProperty(name, {
      otherScope.get(propagatedName, otherScope)
    }, { value ->
      if (otherScope.isConst(propagatedName)) {
        throw ScriptRuntime.constructError("Execution error", "cannot assign const")
      }
      otherScope.put(propagatedName, otherScope, value)
    }, 0)
  }

  /**
   * Exceptions raised outside the main script, the prelude and loadedFiles are printed and
   * rethrown with Rhino's message unchanged. Otherwise the stack is filtered and remapped. If
   * frames remain, the message is the error text followed by one indented line per frame; if not,
   * it falls back to the unwrapped exception's message. Every path throws.
   */
  internal fun throwRhinoExceptionWithCorrectPath(
    rhinoException: RhinoException,
    @NlsSafe sourceFileUrl: String?,
    scriptLineOffset: Int,
    loadedFiles: Set<String> = emptySet(),
  ): Nothing {
    if (!(rhinoException.sourceName() == getCurrentSourceName() || rhinoException.sourceName() == getPreludeSourceName() ||
          loadedFiles.contains(rhinoException.sourceName()))) {
      printStderr(rhinoException.message!!)
      throw ExecutionException(rhinoException.message)
    }

    val exceptionInfo = unwrapException(rhinoException)
    val stackTrace = ThrownExceptionInfo(exceptionInfo).extractStackTrace(sourceFileUrl, scriptLineOffset, loadedFiles)
    if (stackTrace.isNotEmpty()) {
      val errorMessage = ThrownExceptionInfo(exceptionInfo).extractErrorMessage()

      val messageToLog = stackTrace.joinToString(
        separator = "\n  ",
        prefix = "$errorMessage\n  ",
        transform = HttpClientRhinoHandlerThrowRhinoExceptionWithCorrectPathMessageToLogClosure)
      printStderr(messageToLog)
      throw ExecutionException(messageToLog)
    }
    else {
      printStderr(exceptionInfo.message!!)
      throw ExecutionException(exceptionInfo.message)
    }
  }

  /**
   * A JS Error object carrying a `rhinoException` property that wraps a Java RhinoException is
   * replaced by that exception, so its Rhino stack is used. Any other value returns e unchanged.
   */
  private fun unwrapException(e: RhinoException): RhinoException {
    return if (e is JavaScriptException) {
      (e.value as? ScriptableObject)
        ?.let { value -> if (value.className == "Error") value else null }
        ?.get("rhinoException", e.value as ScriptableObject)
        ?.let { ((it as? NativeJavaObject)?.unwrap() as? RhinoException)?.let(::ThrownExceptionInfo)?.exception } ?: e
    }
    else {
      e
    }
  }

  /**
   * Reports a preprocessing error at its character offset in text. The shown line number is
   * 1-based and shifted by lineOffset: offset on the third line with lineOffset 10 gives 2 + 10 +
   * 1 = 13.
   */
  private fun throwPreprocessorException(
    path: String,
    text: String,
    exception: ExportImportProcessingException,
    lineOffset: Int,
  ): Nothing {
    val lineColumn = StringUtil.offsetToLineColumn(text, exception.offset)
    val line = getLine(text, lineColumn.line)!!
    val error = getCompileError(exception.errorDescription, line, path, lineColumn.line + lineOffset + 1, lineColumn.column)
    printStderr(error.fullError)
    throw ExecutionException(error.notificationError)
  }

  // Returns the text of the zero-based line, or null if the text has fewer lines
  private fun getLine(text: String, line: Int): String? {
    var startOfLine = 0
    var currentLine = 0
    while (startOfLine < text.length && currentLine < line) {
      val endOfLine = text.indexOfAny(listOf("\r\n", "\n", "\r"), startOfLine)
      if (endOfLine == -1) return null
      startOfLine = if (text.startsWith("\r\n", endOfLine)) endOfLine + 2 else endOfLine + 1
      currentLine++
    }
    val endOfLine = text.indexOfAny(listOf("\r\n", "\n", "\r"), startOfLine)
    val endOfLineIndex = if (endOfLine != -1) endOfLine else text.length
    return text.substring(startOfLine, endOfLineIndex)
  }

  /**
   * The caret is indented by columnNumber spaces, so column 4 puts it under the fifth character of
   * the shown line; a null line omits both lines.
   */
  private fun getCompileError(
    @Nls description: String,
    @NlsSafe line: String?,
    @NlsSafe path: String,
    lineNumber: Int,
    columnNumber: Int,
  ): CompileError {
    val message = HttpClientExecutorBundle.message("rest.client.handler.script.compilation.error.heading", description)
    val position = HttpClientExecutorBundle.message("rest.client.handler.script.compilation.error.at.position", path, lineNumber)
    val linePresentation = if (line != null) line + "\n" + " ".repeat(columnNumber) + "^\n" else ""
    val fullMessage = message + "\n" + linePresentation + position
    return CompileError(fullMessage, message)
  }

  /**
   * Filled by the compile error reporter; fileName is compared with getCurrentSourceName to decide
   * which path to show.
   */
  internal data class CompilationError(val message: String, val line: Int, val column: Int, val lineSource: String?, val fileName: String)

  /**
   * Private carrier that moves the collected errors from the low-level compileScript to its
   * wrapper.
   */
  private class CompilationErrorException(val errors: List<CompilationError>) : RuntimeException()

  /**
   * Caches modules per resolved file; a module is cached before its imports are loaded, so a
   * cyclic import gets the cached module instead of recursing endlessly.
   */
  private inner class Loader() {
    private val alreadyLoaded = mutableMapOf<VirtualFile, RhinoModule>()

    /**
     * Tries the name as given relative to parentPath first; only when that is not a file and the
     * name has no extension does it try the second candidate.
     */
    private fun resolvePath(parentPath: VirtualFile, moduleName: String): VirtualFile? {
      val defaultPath = runReadAction(HttpClientRhinoHandlerLoaderResolvePathDefaultPathClosure(parentPath, moduleName))
      if (defaultPath != null && defaultPath.isFile()) return defaultPath

      // extensionEquals with "" is true only for names without an extension, so e.g. "lib.js" that
      // does not resolve returns null here.
      if (!FileUtil.extensionEquals(moduleName, "")) return null

      val withExtension = runReadAction(HttpClientRhinoHandlerLoaderResolvePathWithExtensionClosure(parentPath, moduleName))
      if (withExtension != null && withExtension.isFile()) return withExtension

      return null
    }

    /**
     * Returns null when the file cannot be resolved, leaving the error report to the caller, which
     * knows the import's offset. A file with more than one default export is rejected at the
     * second one's offset. Modules compile with their URL as Rhino path, matching the loadedFiles
     * set used later for stack remapping.
     */
    fun loadModule(parentPath: VirtualFile, moduleName: String): RhinoModule? {
      ProgressManager.checkCanceled()

      val moduleFile = resolvePath(parentPath, moduleName) ?: return null
      alreadyLoaded[moduleFile]?.let { return it }

      val text = runReadAction(HttpClientRhinoHandlerLoaderLoadModuleTextClosure(moduleFile))
      val (exports, imports, vanillaJs) =
        try {
          ExportImportProcessor(text).process()
        }
        catch (e: ExportImportProcessingException) {
          throwPreprocessorException(moduleFile.presentableUrl, text, e, 0)
        }
      val defaultExports = exports.filter { it.isDefault }
      if (defaultExports.size > 1) {
        throwPreprocessorException(moduleFile.presentableUrl, text,
                                   ExportImportProcessingException(defaultExports[1].exportName.offset,
                                                                   HttpClientExecutorBundle.message(
                                                                     "http.client.export.import.processor.ambiguous.default.export.message")),
                                   0)
      }
      val script = compileScript(vanillaJs, moduleFile.presentableUrl, 0, 0, moduleFile.presentableUrl)
      val module = RhinoModule(moduleFile, script, exports)
      // Cached before imports are processed, which is what breaks import cycles.
      alreadyLoaded[moduleFile] = module

      for (descriptor in imports) {
        val dependency =
          loadModule(moduleFile.parent, descriptor.from.value)
          ?: throwPreprocessorException(moduleFile.presentableUrl, text,
                                        ExportImportProcessingException(descriptor.from.offset, HttpClientExecutorBundle.message(
                                          "http.client.export.import.processor.unresolved.module.message",
                                          descriptor.from.value)),
                                        0)

        val matching = try {
          descriptor.match(dependency.exports)
        }
        catch (e: ExportImportProcessingException) {
          throwPreprocessorException(moduleFile.presentableUrl, text, e, 0)
        }
        module.dependencies += RhinoModuleDependency(descriptor, dependency, matching)
      }
      return module
    }
  }

  @JvmInline
  private value class ThrownExceptionInfo(val exception: RhinoException) {
    /**
     * For a WrappedException, the wrapped Java exception's message goes into the runtime error
     * text, or it is empty when that message is null; otherwise Rhino's details text is used,
     * without the source position.
     */
    fun extractErrorMessage(): String {
      if (exception is WrappedException) {
        val message = exception.wrappedException.message
        return message?.let { HttpClientExecutorBundle.message("rest.client.handler.script.runtime.error", it) } ?: ""
      }
      else {
        return exception.details()
      }
    }

    /**
     * Prelude frames and main-script frames with a negative line are dropped. Other main-script
     * frames are renamed to the user's file and shifted by scriptLineOffset. Frames from
     * loadedFiles are kept unchanged, and frames from any other source are dropped.
     */
    fun extractStackTrace(sourceFileUrl: String?, scriptLineOffset: Int, loadedFiles: Set<String>): List<ScriptStackElement> {
      return exception.scriptStack.mapNotNull { stackElement ->
        val fileName = stackElement.fileName
        when (fileName) {
          getPreludeSourceName() -> null
          getCurrentSourceName() -> {
            if (stackElement.lineNumber < 0) null
            else ScriptStackElement(sourceFileUrl ?: getCurrentSourceName(),
                                    stackElement.functionName,
                                    stackElement.lineNumber - scriptLineOffset)
          }
          else -> {
            if (loadedFiles.contains(fileName)) {
              stackElement
            }
            else null
          }
        }
      }
    }
  }

}
