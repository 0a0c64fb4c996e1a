/*
 * Orders quick-fix and intention entries so that fixes coming from the TypeScript service always
 * come after every other intention. Each group is sorted on its own by the platform's default
 * ordering, and the two results are joined with the non-service group first.
 */
package com.intellij.lang.typescript.compiler.languageService.codeFixes

import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.DefaultIntentionsOrderProvider
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.codeInsight.intention.impl.IntentionsOrderProvider

class TypeScriptIntentionsOrderProvider : IntentionsOrderProvider {
    override fun getSortedIntentions(context: CachedIntentions, intentions: List<IntentionActionWithTextCaching>): List<IntentionActionWithTextCaching> {
        // The "errors" group holds the service fixes, found by isServiceFix, and everything else
        // goes to "others".
        val (errors, others) = intentions.partition { it.isServiceFix() }

        val sortedOthers = DefaultIntentionsOrderProvider().getSortedIntentions(context, others)
        val sortedErrors = DefaultIntentionsOrderProvider().getSortedIntentions(context, errors)

        // service-provided fixes are placed after all other intentions
        return sortedOthers + sortedErrors
    }

    private fun IntentionActionWithTextCaching.isServiceFix(): Boolean {
        // Unwrapping the delegate lets a service action still be recognised when it arrives
        // wrapped inside another action.
        val action = IntentionActionDelegate.unwrap(this.action)
        return action is TypeScriptServiceRelatedAction
    }
}
