/*
 * Defines what a TypeScript language service must offer on top of JSLanguageService: completion
 * fetching and merging, navigation, signature help, quick info and restart, plus completion
 * entries that become IDE lookup elements. The deprecated service methods with bodies forward to
 * their replacements. The companion object looks up a service by scanning the project's registered
 * language services in order and returning the first match. It also restarts every TypeScript
 * service on the event dispatch thread.
 */
package com.intellij.lang.typescript.compiler

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.service.JSLanguageService
import com.intellij.lang.javascript.service.JSLanguageServiceProvider
import com.intellij.lang.parameterInfo.CreateParameterInfoContext
import com.intellij.lang.typescript.compiler.languageService.ide.decorateTypeScriptServiceLookupElement
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptQuickInfoResponse
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.ThreadingAssertions
import java.util.concurrent.Future
import java.util.stream.Stream
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.ApiStatus.Internal
import org.jetbrains.annotations.ApiStatus.ScheduledForRemoval
import kotlin.jvm.JvmStatic

interface TypeScriptService : JSLanguageService {
  val name: String

  fun showStatusBar(): Boolean

  val statusText: String?

  fun skipInternalErrors(element: PsiElement): Boolean = true

  fun isDisabledByContext(context: VirtualFile): Boolean

  fun getCompletionMergeStrategy(parameters: CompletionParameters,
                                         file: PsiFile,
                                         context: PsiElement): CompletionMergeStrategy

  fun getCompletionItems(virtualFile: VirtualFile,
                                 document: Document,
                                 offset: Int,
                                 parameters: CompletionParameters): Future<MutableList<CompletionEntry>>?

  @ScheduledForRemoval
  @Deprecated("Use getCompletionItems, some fields in CompletionParameters can point to injected files, which is wrong for services",
              ReplaceWith("getCompletionItems(virtualFile, parameters.editor.document, parameters.offset, parameters)")
  )
  /**
   * Takes the document and offset from the completion parameters, which the deprecation message
   * warns can point at an injected file rather than the file the service works on.
   */
  fun updateAndGetCompletionItems(virtualFile: VirtualFile, parameters: CompletionParameters): Future<MutableList<CompletionEntry>>? {
    val document = parameters.editor.document
    return getCompletionItems(virtualFile, document, parameters.offset, parameters)
  }

  fun getDetailedCompletionItems(virtualFile: VirtualFile,
                                         items: MutableList<out CompletionEntry>,
                                         document: Document,
                                         positionInFileOffset: Int): Future<MutableList<CompletionEntry>>?

  /**
   * Use completionEntry.createLookupElement
   */
  fun processCompletionEntries(document: Document,
                               offset: Int,
                               resultSet: CompletionResultSet,
                               completionEntries: List<CompletionEntry>) {
    // Entries are decorated and added in list order, and an empty list adds nothing to the result
    // set.
    for (completionEntry in completionEntries) {
      val lookupElement = decorateTypeScriptServiceLookupElement(completionEntry.createLookupElement())
      resultSet.addElement(lookupElement)
    }
  }

  @Internal
  @ApiStatus.Experimental
  fun getElementDefinitions(document: Document,
                            sourceElement: PsiElement): Array<PsiElement>? {
    // The default just delegates to getNavigationFor, so an implementation that only provides
    // navigation also answers definition requests.
    return getNavigationFor(document, sourceElement)
  }

  fun getNavigationFor(document: Document,
                       sourceElement: PsiElement): Array<PsiElement>?

  fun getSignatureHelp(file: PsiFile,
                       context: CreateParameterInfoContext): Future<Stream<JSFunctionType>>?

  fun getQuickInfoAt(usageElement: PsiElement,
                     originalFile: VirtualFile): Future<TypeScriptQuickInfoResponse>?

  @Deprecated("Use the other getQuickInfoAt, the element should be the reference or declaration, instead of the leaf element",
    ReplaceWith("getQuickInfoAt(usageElement, originalFile)"))
  @ScheduledForRemoval
  fun getQuickInfoAt(element: PsiElement,
                     originalElement: PsiElement,
                     originalFile: VirtualFile): Future<TypeScriptQuickInfoResponse>? {
    // The leaf `element` is dropped, and only originalElement and the file reach the newer
    // overload.
    return getQuickInfoAt(originalElement, originalFile)
  }

  fun restart(recreateToolWindow: Boolean)

  @Internal
  @ApiStatus.OverrideOnly
  abstract class CompletionEntryBase : CompletionEntry {
    // Casts whatever createLookupElement returns, so a subclass returning a LookupElement that is
    // not a LookupElementBuilder makes this call throw ClassCastException.
    final override fun intoLookupElement(): LookupElementBuilder {
      return createLookupElement() as LookupElementBuilder
    }
  }

  interface CompletionEntry {
    val name: String

    @ScheduledForRemoval
    @Deprecated("Use createLookupElement", ReplaceWith("createLookupElement() as LookupElementBuilder", "com.intellij.codeInsight.lookup.LookupElementBuilder"))
    fun intoLookupElement(): LookupElementBuilder

    /**
     * The default falls back to intoLookupElement, and CompletionEntryBase defines that method
     * through this one, so subclasses of that base must override this method themselves.
     */
    fun createLookupElement(): LookupElement {
      return intoLookupElement()
    }
  }

  enum class CompletionMergeStrategy {
    MERGE, REPLACE, NON
  }

  companion object {

    /**
     * Files from the predefined JS libraries get no service: null is returned without reading the
     * service list. Otherwise, inside a read action, the first service of type T is returned if it
     * is not disabled for the file and, when checkAcceptable is true, also accepts the file. The
     * reified T lets one loop serve both TypeScriptService and TypeScriptCompilerService lookups.
     */
    private inline fun <reified T : TypeScriptService> getForFileImpl(project: Project, file: VirtualFile, checkAcceptable: Boolean): T? {
      if (!JSCorePredefinedLibrariesProvider.getAllJSPredefinedLibraryFiles().contains(file)) {
        return ReadAction.compute<T?, RuntimeException> {
          val services = JSLanguageServiceProvider.getLanguageServices(project)
          for (service in services) {
            if (service is T && (service.isAcceptable(file) || !checkAcceptable) && !service.isDisabledByContext(file)) {
              return@compute service
            }
          }
          return@compute null
        }
      }
      return null
    }

    @JvmStatic
    fun getForFile(project: Project, file: VirtualFile): TypeScriptService? {
      return getForFileImpl<TypeScriptService>(project, file, true)
    }

    @JvmStatic
    fun getForProject(project: Project, pred: (TypeScriptService) -> Boolean): TypeScriptService? {
      val services = JSLanguageServiceProvider.getLanguageServices(project)
      for (service in services) {
        if (service is TypeScriptService && pred(service)) {
          return service
        }
      }
      return null
    }

    @JvmStatic
    fun getCompilerServiceForFileUnchecked(project: Project, file: VirtualFile): TypeScriptCompilerService? {
      // Only the type and isDisabledByContext filter here, because isAcceptable is not consulted
      // when checkAcceptable is false.
      return getForFileImpl(project, file, false)
    }

    @JvmStatic
    fun getCompilerServiceForFile(project: Project, file: VirtualFile): TypeScriptCompilerService? {
      // This has the same checks as getForFile, but it only returns TypeScriptCompilerService
      // instances, so other TypeScriptService implementations are passed over.
      return getForFileImpl(project, file, true)
    }

    @JvmStatic
    @JvmOverloads
    fun restartServices(project: Project, recreateToolWindow: Boolean = true) {
      // The assertion fails off the event dispatch thread. A disposed project returns before any
      // service is touched.
      ThreadingAssertions.assertEventDispatchThread()
      if (project.isDisposed) return
      // Only TypeScriptService instances are restarted, and other language services in the list
      // are left running.
      for (service in JSLanguageServiceProvider.getLanguageServices(project)) {
        if (service is TypeScriptService) {
          service.restart(recreateToolWindow)
        }
      }
    }
  }

}
