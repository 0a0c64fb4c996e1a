/*
 * Orders the intention popup for JavaScript when any action implements JSSpecialIntention.
 * Inspection and error fixes come first, then linter-kind special intentions, then ordinary
 * intentions, then the remaining special kinds. Each group is sorted by the default provider.
 * Without special intentions the whole list simply keeps the default order.
 */
package com.intellij.lang.javascript.highlighting

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.DefaultIntentionsOrderProvider
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.codeInsight.intention.impl.IntentionGroup
import com.intellij.codeInsight.intention.impl.IntentionsOrderProvider

internal class JSIntentionsOrderProvider : IntentionsOrderProvider {
  override fun getSortedIntentions(context: CachedIntentions,
                                   intentions: List<IntentionActionWithTextCaching>): List<IntentionActionWithTextCaching> {
    // Delegates are unwrapped so a wrapped special intention is still detected.
    val (allSpecialIntentions, others) = intentions.partition { it.unwrap() is JSSpecialIntention }
    if (allSpecialIntentions.isEmpty()) return context.getDefaultOrder(intentions)

    val (errors, rest) = others.partition {
      when (context.getGroup(it)) {
        IntentionGroup.INSPECTION, IntentionGroup.ERROR -> true
        else -> false
      }
    }

    val sortedGroupSpecialIntentions = mutableListOf<List<IntentionActionWithTextCaching>>()
    val sortedLinterIntentions = mutableListOf<IntentionActionWithTextCaching>()
    // Walking the enum entries makes the special groups follow the kinds' declaration order, each
    // kind sorted on its own.
    JSSpecialIntention.JSIntentionKind.entries.forEach {
      val elements = context.getDefaultOrder(allSpecialIntentions.filter { action ->
        (action.unwrap() as? JSSpecialIntention)?.intentionKind == it
      })
      // The linter kind goes ahead of ordinary intentions; every other kind is kept for the end.
      if (it == JSSpecialIntention.JSIntentionKind.LINTER) sortedLinterIntentions.addAll(elements) else sortedGroupSpecialIntentions.add(elements)
    }

    return context.getDefaultOrder(errors) +
           sortedLinterIntentions +
           context.getDefaultOrder(rest) +
           sortedGroupSpecialIntentions.flatten()
  }

  private fun IntentionActionWithTextCaching.unwrap(): IntentionAction = IntentionActionDelegate.unwrap(action)

  private fun CachedIntentions.getDefaultOrder(others: List<IntentionActionWithTextCaching>) =
    DefaultIntentionsOrderProvider().getSortedIntentions(this, others)
}
