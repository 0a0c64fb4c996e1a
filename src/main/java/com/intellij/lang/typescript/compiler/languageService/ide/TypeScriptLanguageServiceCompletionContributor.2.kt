package com.intellij.lang.typescript.compiler.languageService.ide

import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.lang.javascript.completion.JSLookupPriority
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.Key
import org.jetbrains.annotations.TestOnly

const val TIMEOUT_MILLS: Long = 700

const val NO_WAITING: Long = 0

private val SERVICE_COMPLETION_KEY: Key<Boolean> = Key.create("service.item")

fun decorateTypeScriptServiceLookupElement(base: LookupElement): LookupElement {
    // Called once per item from the service, so a cancelled completion stops here before any more
    // items are wrapped.
    ProgressManager.checkCanceled()
    // Every service item gets the same priority and proximity and a grouping of zero, so the
    // service order is kept among them.
    val serviceLookupItem =
      newPrioritizedElement(base, JSLookupPriority.RELEVANT_NO_SMARTNESS_PRIORITY.priorityValue, JSLookupPriority.RELEVANT_NO_SMARTNESS_PRIORITY.proximityValue,
                            0)
    markAsServiceCompletion(serviceLookupItem)
    return serviceLookupItem
}

@TestOnly
fun isServiceCompletion(lookupElement: LookupElement): Boolean {
    // Items that were never marked read as false, which covers every item outside unit-test mode.
    return lookupElement.getUserData(SERVICE_COMPLETION_KEY) ?: false
}

internal fun markAsServiceCompletion(serviceLookupItem: LookupElement) {
    // The marker is only written in unit-test mode, so production items carry no extra user data.
    if (ApplicationManager.getApplication().isUnitTestMode) {
        //disabled in production mode
        serviceLookupItem.putUserData(SERVICE_COMPLETION_KEY, true)
    }
}

private const val SERVICE_ITEMS_LIMIT = 500

/**
 * Wraps in the order priority, then grouping, then proximity, so the proximity wrapper is the
 * outermost one.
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

internal fun overloadDecorator(lookupElement: LookupElement): LookupElement {
    // Returns at once when the item is already decorated, directly or one wrapper down, so "(+
    // overloads)" is never added twice.
    if (lookupElement is TypeScriptServiceOverloadLookupElementDecorator ||
        lookupElement is PrioritizedLookupElement<*> && lookupElement.delegate is TypeScriptServiceOverloadLookupElementDecorator) {
        return lookupElement
    }
    // The overload decorator goes inside the prioritized wrapper, and its priority, grouping and
    // proximity are copied onto a new wrapper so ranking does not change.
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
