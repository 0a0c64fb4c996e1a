/*
 * Tests of TypeScriptIntentionsOrderProvider and of applying a TypeScriptLanguageServiceFix, built
 * from small stub intentions whose text is the only thing the assertions read. Intentions that
 * implement TypeScriptServiceRelatedAction, directly or behind an IntentionActionDelegate, are
 * expected after all other intentions, and each group comes out sorted by text. The last test
 * opens a temporary folder as a project and applies a code fix with two edits at the same place.
 */
package com.intellij.lang.typescript.compiler.languageService.codeFixes

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.lang.javascript.service.protocol.LocalFilePath
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptCodeFixesResponse
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptResponseCommon
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import host.Launcher
import host.Registry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class TypeScriptIntentionsOrderProviderTest {
  /**
   * Stub intention; getText returns the constructor text, which is what the sorted output is
   * compared by.
   */
  private open class Action(private val text: String) : IntentionAction {
    override fun getText(): String = text
  }

  /**
   * The marker interface alone is what makes the provider treat this stub as a service fix.
   */
  private class ServiceFix(text: String) : Action(text), TypeScriptServiceRelatedAction

  /**
   * The text gets a "wrapped " prefix so the assertion can tell the wrapper from the inner fix;
   * getDelegate exposes the inner action, which is what the ordering must look through.
   */
  private class Wrapper(private val action: IntentionAction) : Action("wrapped " + action.text), IntentionActionDelegate {
    override fun getDelegate(): IntentionAction = action
  }

  @Test
  fun `the registered provider puts the service fixes after the other intentions`() {
    Registry.ensureLoaded()
    // single() fails if the provider is registered zero times or more than once under this
    // extension point.
    val provider = Registry.extensionList("com.intellij.intentionsOrderProvider").filterIsInstance<TypeScriptIntentionsOrderProvider>().single()

    val sorted = provider.getSortedIntentions(CachedIntentions(), listOf(
      IntentionActionWithTextCaching(ServiceFix("Add missing import")),
      IntentionActionWithTextCaching(Action("Surround with try")),
      IntentionActionWithTextCaching(ServiceFix("Add await")),
      IntentionActionWithTextCaching(Action("Flip comma")),
    ))
    // The input order Add missing import, Surround, Add await, Flip comes out as Flip, Surround,
    // then Add await, Add missing import: plain intentions first, each group in text order.
    assertEquals(listOf("Flip comma", "Surround with try", "Add await", "Add missing import"), sorted.map { it.text })
  }

  @Test
  fun `a wrapped service fix is still ordered as a service fix`() {
    // Constructed directly, so this case does not depend on the registry.
    val sorted = TypeScriptIntentionsOrderProvider().getSortedIntentions(CachedIntentions(), listOf(
      IntentionActionWithTextCaching(Wrapper(ServiceFix("Add await"))),
      IntentionActionWithTextCaching(Action("Zap")),
    ))
    // Zap is listed second but comes first, because the wrapper is classified by its delegate.
    assertEquals(listOf("Zap", "wrapped Add await"), sorted.map { it.text })
  }

  // two insertions at one place, such as two added import lines, go in in the service's order
  @Test
  fun `a service fix makes several insertions at one place in their order`(@TempDir folder: Path) {
    val path = Files.writeString(folder.resolve("a.ts"), "foo();\n")
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    fun insert(text: String) = TypeScriptCodeFixesResponse.CodeEdit().apply {
      start = TypeScriptResponseCommon.Location().apply { line = 1; offset = 1 }
      end = start
      newText = text
    }
    val action = TypeScriptCodeFixesResponse.CodeFixAction().apply {
      changes = arrayOf(TypeScriptCodeFixesResponse.FileCodeEdits().apply {
        fileName = LocalFilePath.create(path.toString())
        textChanges = arrayOf(insert("import a;\n"), insert("import b;\n"))
      })
    }
    TypeScriptLanguageServiceFix(project, action).invoke(project, null, null)
    val file = LocalFileSystem.getInstance().findFileByNioFile(path)!!
    // Both imports land before the original text and keep the order they had in textChanges.
    assertEquals("import a;\nimport b;\nfoo();\n", FileDocumentManager.getInstance().getDocument(file)!!.text)
  }
}
