/*
 * Asks the TypeScript compiler service for the type of a PSI element and turns the service's JSON
 * answer into a JSType. getTypeFromService skips elements outside TypeScript files and calls
 * doGetTypeFromService. That method turns the element's text range into 1-based line and column
 * request arguments and runs a blocking, cancellable call with a time limit. deserializeType
 * builds a tsc Type from the response body and converts it through the project's converter. In
 * unit-test mode, results are checked against the locally evaluated type and counted, and a
 * registry flag can force an any type when nothing comes back.
 */
package com.intellij.lang.typescript.tsc

import com.google.gson.JsonObject
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.JSUniqueSymbolTypeImpl
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.TypeScriptCompilerConfigUtil
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.TypeScriptFileRangeRequestArgs
import com.intellij.lang.typescript.resolve.TypeScriptCompilerEvaluationFacade
import com.intellij.lang.typescript.tsc.gen.DefaultTscElementDeserializer
import com.intellij.lang.typescript.tsc.gen.FreshableType
import com.intellij.lang.typescript.tsc.gen.TscObjectBuilder
import com.intellij.lang.typescript.tsc.gen.Type
import com.intellij.lang.typescript.tsc.gen.TypeFlagsValues
import com.intellij.lang.typescript.tsc.gen.intersects
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceOrNull
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.util.application
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock
import kotlinx.coroutines.withTimeoutOrNull

class TypeScriptCompilerEvaluationFacadeImpl(internal val project: Project) : TypeScriptCompilerEvaluationFacade {

  @RequiresReadLock
  @RequiresBackgroundThread
  override fun getTypeFromService(element: PsiElement): JSType? {
    // Elements with no containing file, or with no virtual file behind it, get no service type.
    val file = element.containingFile?.virtualFile
    if (file == null || !TypeScriptUtil.isTypeScriptFile(file)) {
      return null
    }
    // The also block only records statistics and logs, and it returns the same value. A null
    // result still falls through to the elvis branch below.
    return doGetTypeFromService(element, file).also {
      if (ApplicationManager.getApplication().isUnitTestMode) {
        val typeFromService = it
        if (typeFromService != null) {
          val evaluatedType = JSResolveUtil.getElementJSType(element)
          val equivalentTo = areEquivalent(typeFromService, evaluatedType)
          application.service<TypeScriptCompilerServiceStatisticsCollector>().typeReceivedAndConverted(equivalentTo)
          if (!equivalentTo) {
            LOG.trace("Types are not equivalent. From service: ${typeFromService.typeText}, " +
                      "evaluated: ${evaluatedType?.typeText}")
          }
        }
        else {
          application.serviceOrNull<TypeScriptCompilerServiceStatisticsCollector>()?.nullReceived()
        }
      }
    }
    ?: if (Registry.`is`("typescript.compiler.evaluation.forced")) JSAnyType.get(JSTypeSource.EMPTY_TS) else null
  }

  /**
   * Two unique symbol types always count as equivalent here, whichever symbols they name. Every
   * other pair goes to isEquivalentTo with a null context.
   */
  private fun areEquivalent(typeFromService: JSType, evaluatedType: JSType?): Boolean {
    return when (typeFromService) {
      is JSUniqueSymbolTypeImpl if evaluatedType is JSUniqueSymbolTypeImpl -> true
      else -> typeFromService.isEquivalentTo(evaluatedType, null)
    }
  }

  private fun doGetTypeFromService(element: PsiElement, file: VirtualFile): JSType? {
    val args = TypeScriptFileRangeRequestArgs()
    args.file = LocalFilePath.create(TypeScriptCompilerConfigUtil.normalizeNameAndPath(file))
    val document = FileDocumentManager.getInstance().getDocument(file)
    if (document == null) return null
    val textRange = element.textRange
    if (textRange == null) return null
    // Document offsets and line numbers start at 0, but the request uses 1-based lines and
    // columns. For example, an element at offset 25 on line index 2, where that line starts at
    // offset 20, gives startLine 3 and startOffset 6.
    val startLineNumber = document.getLineNumber(textRange.startOffset)
    args.startLine = startLineNumber + 1
    args.startOffset = textRange.startOffset - document.getLineStartOffset(startLineNumber) + 1
    // The end is taken from the exclusive endOffset, so the end column points just past the
    // element's last character.
    val endLineNumber = document.getLineNumber(textRange.endOffset)
    args.endLine = endLineNumber + 1
    args.endOffset = textRange.endOffset - document.getLineStartOffset(endLineNumber) + 1
    return runBlockingMaybeCancellable {
      // A non-positive timeout from the language service settings means no limit (Long.MAX_VALUE).
      // If the limit expires, withTimeoutOrNull yields null, so the caller sees no type.
      withTimeoutOrNull(JSLanguageServiceUtil.getTimeout().takeIf { it > 0 } ?: Long.MAX_VALUE,
                        TypeScriptCompilerEvaluationFacadeImplDoGetTypeFromServiceClosure1x1(this@TypeScriptCompilerEvaluationFacadeImpl, args, element))
    }
  }

  override fun isEnabled(): Boolean = Registry.`is`("typescript.compiler.evaluation")

  override suspend fun deserializeType(body: JsonObject): JSType? {
    // The body must describe a type: the builder and Type casts throw otherwise.
    val builder = DefaultTscElementDeserializer.deserialize(body, ArrayList()) as TscObjectBuilder<*>
    val typeObj = builder.build() as Type
    val typeConverter = project.service<TypeScriptCompilerTypeConverter>()
    var typeToConvert: Type = typeObj
    // Literal types are converted through their fresh counterpart when one is present
    if (typeObj.flags.intersects(TypeFlagsValues.Literal)) {
      // Any type whose flags include a literal bit is assumed to be a FreshableType.
      val freshType = (typeObj as FreshableType).freshType
      if (freshType != null) {
        typeToConvert = freshType
      }
    }
    // The converter runs under a read lock, which this suspending function takes for itself.
    val result = readAction { typeConverter.toJSType(typeToConvert) }
    if (ApplicationManager.getApplication().isUnitTestMode || LOG.isDebugEnabled) {
      // Statistics use the flags of the received type, even when its fresh counterpart was the one
      // converted.
      application.service<TypeScriptCompilerServiceStatisticsCollector>().typeReceived(typeObj.flags, result)
    }
    return result
  }

  companion object {
    /**
     * The closure class in this package also uses this logger.
     */
    val LOG: Logger = Logger.getInstance(TypeScriptCompilerEvaluationFacadeImpl::class.java)
  }
}
