/*
 * Merges TypeScript language-service completion items with the items from the remaining completion
 * contributors, within a shared time budget of TIMEOUT_MILLS. fillCompletionVariants starts an
 * asynchronous service request and then runs the other contributors itself. While the request is
 * pending it buffers their low-priority results and lets high-priority or non-identifier results
 * through. Once the service answers, buffered items whose names the service also returned are
 * passed with raised priority, and service entries no other contributor produced are fetched with
 * details and rendered by the service. An empty answer, a missing answer or one of
 * SERVICE_ITEMS_LIMIT or more entries makes every buffered item pass unchanged.
 */
package com.intellij.lang.typescript.compiler.languageService.ide

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResult
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.injected.editor.VirtualFileWindow
import com.intellij.lang.injection.InjectedLanguageManager
import com.intellij.lang.javascript.completion.JSCompletionContributor
import com.intellij.lang.javascript.completion.JSCompletionUtil
import com.intellij.lang.javascript.completion.JSLookupPriority
import com.intellij.lang.javascript.completion.JSLookupUtilImpl
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.compiler.TypeScriptService.CompletionEntry
import com.intellij.lang.typescript.compiler.TypeScriptService.CompletionMergeStrategy
import com.intellij.lang.typescript.compiler.languageService.TypeScriptLanguageServiceUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.util.Function
import com.intellij.util.SmartList
import com.intellij.util.containers.ContainerUtil
import java.util.concurrent.Future
import org.jetbrains.annotations.TestOnly

class TypeScriptLanguageServiceCompletionContributor : CompletionContributor() {

  /**
   * A leading "#" is kept so a service entry for a private name matches the lookup string of
   * the same item from other contributors.
   */
  internal val MAP_TO_NAME_WITH_DETAILS: Function<TypeScriptService.CompletionEntry, Pair<String, TypeScriptService.CompletionEntry>> =
    Function { detail: TypeScriptService.CompletionEntry -> Pair.create(detail.name, detail) }

  /**
   * NOT_COMPLETED means the service future has not been read yet; COMPLETED_EMPTY covers null,
   * empty and oversized answers alike, and in that state results are passed without any matching.
   */
  internal enum class ServiceResultsState { NOT_COMPLETED, COMPLETED, COMPLETED_EMPTY }

  override fun fillCompletionVariants(parameters: CompletionParameters, resultSet: CompletionResultSet) {
    val psiFile = parameters.originalFile
    val project = psiFile.project
    val context = parameters.position
    val tsService = getServiceIfEnabled(parameters, psiFile) ?: return

    // Extended completion is left to the other contributors, which then run normally because
    // runRemainingContributors and stopHere are never reached.
    if (parameters.isExtendedCompletion) {
      return
    }

    val virtualFile = psiFile.originalFile.virtualFile ?: return

    // For an injected fragment the service is queried on the host file, so the offset is converted
    // to host coordinates below to match.
    val file = (virtualFile as? VirtualFileWindow)?.delegate ?: virtualFile
    val document = FileDocumentManager.getInstance().getDocument(file) ?: return

    val offset = InjectedLanguageManager.getInstance(project).injectedToHost(psiFile, parameters.offset)

    if (!file.isInLocalFileSystem || !TypeScriptLanguageServiceUtil.useServiceCompletion(project)) return

    val strategy = tsService.getCompletionMergeStrategy(parameters, psiFile, context)
    // With the NON strategy the method returns before taking over the other contributors, so their
    // results reach the user unchanged.
    if (strategy == CompletionMergeStrategy.NON) return

    val serviceFuture = getServiceEntriesFuture(tsService, file, document, offset, parameters) ?: return

    // Buffers low-priority results keyed by lookup string until the service answers; insertion
    // order is kept so buffered items are passed in arrival order.
    val remainingCollectedItems = linkedMapOf<String, CompletionResult>()
    val namesWithServiceCompletionEntries = linkedMapOf<String, CompletionEntry>()
    val stateRef = Ref.create(ServiceResultsState.NOT_COMPLETED)

    // Names already passed explicitly; they are removed from the service map so the service does
    // not render a second item with the same name.
    val explicitItems = HashSet<String>()
    val deferredItems = SmartList<CompletionResult>()
    val startProcessTime = System.currentTimeMillis()

    resultSet.runRemainingContributors(parameters) { completionResult: CompletionResult ->
      val element = completionResult.lookupElement
      val lookupString = element.lookupString
      val priority = JSCompletionUtil.getLookupElementPriority(element)
      // items whose lookup string is not an identifier are passed after the service items
      val isDeferred = !JSUtils.isIdentifierNameOrPrivateIdentifier(lookupString)

      // A smart-priority item is passed at once, and a non-identifier item is held back until
      // after the service items; either way it claims its name.
      if (priority >= JSLookupPriority.SMART_PRIORITY.priorityValue || isDeferred) {
        if (isDeferred) {
          deferredItems.add(completionResult)
        } else {
          resultSet.passResult(completionResult)
        }
        explicitItems.add(lookupString)
        namesWithServiceCompletionEntries.remove(lookupString)
      } else {
        val state = stateRef.get()
        if (state == ServiceResultsState.NOT_COMPLETED) {
          addElementToRemainingMap(remainingCollectedItems, completionResult)
          // The future is polled only as results arrive: once it is done or the budget is spent,
          // it is read with zero wait and the buffer is flushed exactly once.
          if (serviceFuture.isDone || timeToWait(startProcessTime) < 0) {
            val details = JSLanguageServiceUtil.awaitFuture(serviceFuture, 0, 5, null)
            val newState = getStateByDetails(details)
            stateRef.set(newState)
            if (newState == ServiceResultsState.COMPLETED && details != null) {
              // Names that were claimed by explicit items before the service answered are dropped
              // here, because the earlier remove calls ran on a still-empty map.
              val map = ContainerUtil.map2Map(details, MAP_TO_NAME_WITH_DETAILS)
              namesWithServiceCompletionEntries.putAll(map)
              explicitItems.forEach {
                namesWithServiceCompletionEntries.remove(it)
              }
              for (result in remainingCollectedItems.values) {
                processRemainingItem(resultSet, result, namesWithServiceCompletionEntries, strategy)
              }
            } else {
              for (entry in remainingCollectedItems.entries) {
                resultSet.passResult(entry.value)
              }
            }
            // The buffer is emptied so the final processAllServiceCompletionEntries call does not
            // pass these items a second time.
            remainingCollectedItems.clear()
          }
        } else if (state == ServiceResultsState.COMPLETED_EMPTY) {
          resultSet.passResult(completionResult)
        } else {
          processRemainingItem(resultSet, completionResult, namesWithServiceCompletionEntries, strategy)
        }
      }
    }

    var state = stateRef.get()
    // No result triggered the poll, so wait out whatever remains of the budget; for example, with
    // 250 ms already spent the wait is 450 ms, and with 800 ms spent it is negative.
    if (state == ServiceResultsState.NOT_COMPLETED) {
      val toWait = timeToWait(startProcessTime)
      val details = JSLanguageServiceUtil.awaitFuture(serviceFuture, toWait, 5, null)
      state = getStateByDetails(details)
      if (state == ServiceResultsState.COMPLETED && details != null) {
        val map = ContainerUtil.map2Map(details, MAP_TO_NAME_WITH_DETAILS)
        namesWithServiceCompletionEntries.putAll(map)
      }
    }

    if (state == ServiceResultsState.COMPLETED_EMPTY) {
      for (entry in remainingCollectedItems.entries) {
        resultSet.passResult(entry.value)
      }
      for (result in deferredItems) {
        resultSet.passResult(result)
      }
      // stopHere is required because this contributor already ran every remaining contributor
      // itself; without it their results would be added again.
      resultSet.stopHere()
      return
    }

    explicitItems.forEach { el -> namesWithServiceCompletionEntries.remove(el) }
    processAllServiceCompletionEntries(parameters, file, document, offset, resultSet, remainingCollectedItems, namesWithServiceCompletionEntries,
                                       tsService, startProcessTime, strategy)

    for (result in deferredItems) {
      resultSet.passResult(result)
    }

    resultSet.stopHere()
  }

  private fun getServiceIfEnabled(parameters: CompletionParameters, file: PsiFile): TypeScriptService? {
    val project = parameters.originalFile.project
    // Returns null while indexes are being built, which skips service completion entirely for this
    // invocation.
    if (DumbService.isDumb(project)) return null
    val virtualFile = file.virtualFile ?: return null
    return TypeScriptService.getForFile(project, virtualFile)
  }

  private fun getServiceEntriesFuture(service: TypeScriptService,
                                      virtualFile: VirtualFile,
                                      document: Document,
                                      offset: Int,
                                      parameters: CompletionParameters): Future<MutableList<TypeScriptService.CompletionEntry>>? {
    // The service request reads the document and PSI state, so the caller must hold read access.
    ApplicationManager.getApplication().assertReadAccessAllowed()
    return service.getCompletionItems(virtualFile, document, offset, parameters)
  }

  /**
   * Passes the buffered items through the merge strategy first, so entries matched by a
   * contributor item are consumed. Whatever is left in namesWithCompletionEntries is then fetched
   * with details and rendered by the service under the JavaScript relevance sorter.
   */
  private fun processAllServiceCompletionEntries(parameters: CompletionParameters,
                                                 virtualFile: VirtualFile,
                                                 document: Document,
                                                 offset: Int,
                                                 resultSet: CompletionResultSet,
                                                 remainingCollectedItems: Map<String, CompletionResult>,
                                                 namesWithCompletionEntries: MutableMap<String, CompletionEntry>,
                                                 tsService: TypeScriptService,
                                                 startProcessTime: Long,
                                                 strategy: CompletionMergeStrategy) {
    for (current in remainingCollectedItems.values) {
      processRemainingItem(resultSet, current, namesWithCompletionEntries, strategy)
    }

    val entriesWithoutDetails = ArrayList(namesWithCompletionEntries.values)
    if (entriesWithoutDetails.isNotEmpty()) {
      // If there was no time left for details, or none came back, the entries are rendered from
      // the first answer without details.
      val detailedEntries = getDetailedEntries(tsService, virtualFile, document, offset, entriesWithoutDetails, startProcessTime)
                            ?: entriesWithoutDetails

      val set = resultSet.withRelevanceSorter(JSCompletionContributor.createOwnSorter(parameters))
      tsService.processCompletionEntries(document, offset, set, detailedEntries)
    }
  }


  private fun getDetailedEntries(tsService: TypeScriptService,
                                 virtualFile: VirtualFile,
                                 document: Document,
                                 offset: Int,
                                 entries: MutableList<CompletionEntry>,
                                 startProcessTime: Long): List<CompletionEntry>? {
    // The detail request is started before the budget is checked; the result is used only if time
    // remains, measured from the same start as the first request.
    val future = tsService.getDetailedCompletionItems(virtualFile, entries, document, offset)
    // not much of the time is left => skip...
    val toWait = timeToWait(startProcessTime)
    return if (toWait > 0)
      JSLanguageServiceUtil.awaitFuture(future, toWait, 5, null)
    else null
  }

  /**
   * Remaining budget in milliseconds: TIMEOUT_MILLS minus the time elapsed since startProcess. It
   * goes negative once the budget is spent.
   */
  internal fun timeToWait(startProcess: Long): Long {
    val diffAwaited = System.currentTimeMillis() - startProcess
    return TIMEOUT_MILLS - diffAwaited
  }

  /**
   * Keeps one result per lookup string. When a different element with an already buffered name
   * arrives, the stored result is wrapped as an overload and the new result is dropped. For
   * example, two "push" items leave one decorated "push" result.
   */
  internal fun addElementToRemainingMap(remainingCollectedItems: MutableMap<String, CompletionResult>,
                                        completionResult: CompletionResult) {
    val element = completionResult.lookupElement
    val lookupString = element.lookupString
    var oldCompletionResult = remainingCollectedItems[lookupString]

    if (oldCompletionResult != null) {
      val oldLookupElement = oldCompletionResult.lookupElement
      // already decorated as an overload or the same element: keep the previous result
      if (oldLookupElement is TypeScriptServiceOverloadLookupElementDecorator || oldLookupElement == element) return

      oldCompletionResult = oldCompletionResult.withLookupElement(overloadDecorator(oldLookupElement))
      remainingCollectedItems.replace(lookupString, oldCompletionResult)
    } else {
      remainingCollectedItems[lookupString] = completionResult
    }
  }

  /**
   * For example, 0 or null entries and 500 entries both give COMPLETED_EMPTY, while 499 entries
   * give COMPLETED.
   */
  internal fun <T> getStateByDetails(details: List<T>?): ServiceResultsState =
    if (details.isNullOrEmpty() || details.size >= SERVICE_ITEMS_LIMIT)
      ServiceResultsState.COMPLETED_EMPTY
    else
      ServiceResultsState.COMPLETED


  /**
   * Each service name is consumed by the first contributor item that matches it. That item is
   * passed with at least RELEVANT_NO_SMARTNESS_PRIORITY, while unmatched items survive only under
   * MERGE. For example, with service names {foo, bar}, item "foo" is passed boosted, item "baz" is
   * passed only when merging, and "bar" is left for the service to render.
   */
  internal fun <T> processRemainingItem(
    resultSet: CompletionResultSet,
    result: CompletionResult,
    namesWithCompletionEntries: MutableMap<String, T>,
    strategy: CompletionMergeStrategy) {
    val element = result.lookupElement

    // Once every service name has been consumed, or none was given, only the strategy decides
    // whether the item is shown.
    if (namesWithCompletionEntries.isEmpty()) {
      if (strategy == CompletionMergeStrategy.MERGE)
        resultSet.passResult(result)
      return
    }

    val item = namesWithCompletionEntries.remove(element.lookupString)
    if (item != null) {
      val newElement = overridePriority(element)
      markAsServiceCompletion(newElement)
      // The result is rebuilt only when overridePriority returned a new element, so an unchanged
      // element keeps its original result.
      val result1 = if (newElement === element) result else result.withLookupElement(newElement)
      resultSet.passResult(result1)
    } else if (strategy == CompletionMergeStrategy.MERGE) {
      resultSet.passResult(result)
    }
  }

  private fun overridePriority(baseElement: LookupElement): LookupElement {
    var element = baseElement
    // Clears the partial marker before the priority is read and possibly raised.
    element = JSLookupUtilImpl.withPartial(element, false)
    val priority = JSCompletionUtil.getLookupElementPriority(element)

    // raise lower priorities to RELEVANT_NO_SMARTNESS_PRIORITY
    if (priority >= JSLookupPriority.RELEVANT_NO_SMARTNESS_PRIORITY.priorityValue) return element
    return JSCompletionUtil.withJSLookupPriority(element, JSLookupPriority.RELEVANT_NO_SMARTNESS_PRIORITY)
  }

}

const val TIMEOUT_MILLS: Long = 700

const val NO_WAITING: Long = 0

private val SERVICE_COMPLETION_KEY: Key<Boolean> = Key.create("service.item")

/**
 * Wraps a service-built element with the same priority and proximity that overridePriority gives
 * to matched contributor items, so both kinds rank together. The grouping is 0, and cancellation
 * is checked first.
 */
fun decorateTypeScriptServiceLookupElement(base: LookupElement): LookupElement {
    ProgressManager.checkCanceled()
    val serviceLookupItem =
      newPrioritizedElement(base, JSLookupPriority.RELEVANT_NO_SMARTNESS_PRIORITY.priorityValue, JSLookupPriority.RELEVANT_NO_SMARTNESS_PRIORITY.proximityValue,
                            0)
    markAsServiceCompletion(serviceLookupItem)
    return serviceLookupItem
}

@TestOnly
fun isServiceCompletion(lookupElement: LookupElement): Boolean {
    // Elements without the key report false, which includes every element marked outside unit-test
    // mode.
    return lookupElement.getUserData(SERVICE_COMPLETION_KEY) ?: false
}

internal fun markAsServiceCompletion(serviceLookupItem: LookupElement) {
    if (ApplicationManager.getApplication().isUnitTestMode) {
        //disabled in production mode
        serviceLookupItem.putUserData(SERVICE_COMPLETION_KEY, true)
    }
}

private const val SERVICE_ITEMS_LIMIT = 500

/**
 * Nests priority inside grouping inside explicit proximity, applying all three values to one
 * element.
 */
private fun newPrioritizedElement(item: LookupElement,
                                  sourcePriority: Double,
                                  sourceProximity: Int,
                                  sourceGrouping: Int): LookupElement {


    return PrioritizedLookupElement.withExplicitProximity(
      PrioritizedLookupElement.withGrouping(
        PrioritizedLookupElement.withPriority(item, sourcePriority),
        sourceGrouping),
      sourceProximity)
}

/**
 * Idempotent: an element that is already decorated, directly or under a PrioritizedLookupElement,
 * is returned as is. A prioritized element is unwrapped, its delegate decorated and then rewrapped
 * with the same priority, proximity and grouping, so its ranking is unchanged.
 */
internal fun overloadDecorator(lookupElement: LookupElement): LookupElement {
    if (lookupElement is TypeScriptServiceOverloadLookupElementDecorator ||
        lookupElement is PrioritizedLookupElement<*> && lookupElement.delegate is TypeScriptServiceOverloadLookupElementDecorator) {
        return lookupElement
    }
    return if (lookupElement is PrioritizedLookupElement<*>) {
        newPrioritizedElement(
          TypeScriptServiceOverloadLookupElementDecorator(lookupElement.delegate),
          lookupElement.priority,
          lookupElement.explicitProximity,
          lookupElement.grouping)
    } else {
        TypeScriptServiceOverloadLookupElementDecorator(lookupElement)
    }

}
