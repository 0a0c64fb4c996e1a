package com.intellij.lang.typescript.compiler.languageService.codeFixes

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class TypeScriptIntentionsOrderProviderTest {
  private open class Action(private val text: String) : IntentionAction {
    override fun getText(): String = text
  }

  private class ServiceFix(text: String) : Action(text), TypeScriptServiceRelatedAction

  private class Wrapper(private val action: IntentionAction) : Action("wrapped " + action.text), IntentionActionDelegate {
    override fun getDelegate(): IntentionAction = action
  }

  @Test
  fun `the registered provider puts the service fixes after the other intentions`() {
    Registry.ensureLoaded()
    val provider = Registry.extensionList("com.intellij.intentionsOrderProvider").filterIsInstance<TypeScriptIntentionsOrderProvider>().single()

    val sorted = provider.getSortedIntentions(CachedIntentions(), listOf(
      IntentionActionWithTextCaching(ServiceFix("Add missing import")),
      IntentionActionWithTextCaching(Action("Surround with try")),
      IntentionActionWithTextCaching(ServiceFix("Add await")),
      IntentionActionWithTextCaching(Action("Flip comma")),
    ))
    assertEquals(listOf("Flip comma", "Surround with try", "Add await", "Add missing import"), sorted.map { it.text })
  }

  @Test
  fun `a wrapped service fix is still ordered as a service fix`() {
    val sorted = TypeScriptIntentionsOrderProvider().getSortedIntentions(CachedIntentions(), listOf(
      IntentionActionWithTextCaching(Wrapper(ServiceFix("Add await"))),
      IntentionActionWithTextCaching(Action("Zap")),
    ))
    assertEquals(listOf("Zap", "wrapped Add await"), sorted.map { it.text })
  }
}
