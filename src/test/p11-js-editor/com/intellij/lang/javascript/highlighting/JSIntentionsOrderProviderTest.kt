/*
 * Checks the JSIntentionsOrderProvider taken from the registered intentionsOrderProvider
 * extensions. When a linter-kind intention is present, the provider ranks the inspection and error
 * fixes first, then the linter fixes (directly or through a delegate), then the rest. With none
 * present, its output follows the default order. The small Action, LinterFix and Wrapper classes
 * give each test intention just a text, a kind and a delegate.
 */
package com.intellij.lang.javascript.highlighting

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.codeInsight.intention.impl.IntentionsOrderProvider
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JSIntentionsOrderProviderTest {
  /**
   * Open so that LinterFix and Wrapper can reuse its text.
   */
  private open class Action(private val text: String) : IntentionAction {
    override fun getText(): String = text
  }

  /**
   * Reports the LINTER kind through JSSpecialIntention; the first test relies on this kind to
   * place the fix.
   */
  private class LinterFix(text: String) : Action(text), JSSpecialIntention {
    override fun getIntentionKind() = JSSpecialIntention.JSIntentionKind.LINTER
  }

  /**
   * The "wrapped " prefix marks the wrapper in the sorted list; the wrapper's delegate is a
   * LinterFix, and it still ranks with the linter fixes.
   */
  private class Wrapper(private val action: IntentionAction) : Action("wrapped " + action.text), IntentionActionDelegate {
    override fun getDelegate(): IntentionAction = action
  }

  /**
   * Picks the provider by simple class name; single throws unless exactly one extension matches.
   */
  private fun provider() = Registry.extensionList("com.intellij.intentionsOrderProvider")
    .single { it.javaClass.simpleName == "JSIntentionsOrderProvider" } as IntentionsOrderProvider

  // The registered provider puts the error and inspection fixes first, then the linter fixes (also wrapped ones), then the rest
  @Test
  fun `linter fixes follow the error and inspection fixes and precede the other intentions`() {
    Registry.ensureLoaded()
    val context = CachedIntentions()
    val error = IntentionActionWithTextCaching(Action("Insert semicolon"))
    val inspection = IntentionActionWithTextCaching(Action("Add parentheses"))
    context.errorFixes.add(error)
    context.inspectionFixes.add(inspection)
    // The six entries are given out of order; error and inspection are the same objects that were
    // added to the context lists.
    val sorted = provider().getSortedIntentions(context, listOf(
      IntentionActionWithTextCaching(Action("Flip comma")),
      IntentionActionWithTextCaching(LinterFix("Fix ESLint problems")),
      error,
      IntentionActionWithTextCaching(Wrapper(LinterFix("Disable rule"))),
      inspection,
      IntentionActionWithTextCaching(Action("Convert to template string")),
    ))
    // The inspection fix comes before the error fix, and the two plain intentions come last as
    // Convert, then Flip, although Flip was given first.
    assertEquals(listOf("Add parentheses", "Insert semicolon", "Fix ESLint problems", "wrapped Disable rule", "Convert to template string", "Flip comma"),
                 sorted.map { it.text })
  }

  // without a special intention the default order stands: error fixes are not pulled ahead
  @Test
  fun `without special intentions the default order applies`() {
    val context = CachedIntentions()
    val error = IntentionActionWithTextCaching(Action("Zap"))
    context.errorFixes.add(error)
    val sorted = provider().getSortedIntentions(context, listOf(error, IntentionActionWithTextCaching(Action("Add"))))
    // With no linter fix, the error fix Zap falls behind Add, the same order the texts sort in.
    assertEquals(listOf("Add", "Zap"), sorted.map { it.text })
  }
}
