/*
 * Drives the update of the registered explain-error action through a data context that holds the
 * project and an editor whose selection covers a sample stack trace. While the licence refuses,
 * the action stays visible but disabled. Turning the console filters registry flag off hides it
 * entirely. The flag is set back in a finally block because registry values outlive the test.
 */
package com.intellij.ml.llm.runtimeErrorExplanation

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.util.registry.Registry
import host.Launcher
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class RuntimeErrorExplanationActionTest {
  @Test
  fun `the registered explain-error action is disabled behind the licence and hidden with the console filters off`(@TempDir folder: Path) {
    val project = Launcher.run(arrayOf(folder.toString())) {}.project!!
    val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument("Exception: boom\n  at a\n"), project)
    // The document is 23 characters long, so 0 to 22 selects all of it except the final newline.
    editor.selectionModel.setSelection(0, 22)
    val action = ActionManager.getInstance().getAction("AIAssistant.RuntimeErrorExplanation")
    // Builds a fresh event on each call, so every check reads the presentation produced under the
    // current registry value.
    fun update(): Presentation {
      val context = SimpleDataContext.builder().add(CommonDataKeys.PROJECT, project).add(CommonDataKeys.EDITOR, editor).build()
      return AnActionEvent.createFromDataContext("test", null, context).also { action.update(it) }.presentation
    }

    val refused = update()
    assertTrue(refused.isVisible)
    assertFalse(refused.isEnabled)
    Registry.get("llm.is.explainFiltersEnabled").setValue(false)
    try {
      assertFalse(update().isVisible)
    }
    finally {
      Registry.get("llm.is.explainFiltersEnabled").setValue(true)
    }
  }
}
