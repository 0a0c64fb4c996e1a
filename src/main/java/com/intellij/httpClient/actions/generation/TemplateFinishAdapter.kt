package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateEditingListener
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer

/**
 * Reports once whether a live template was broken off: when it finishes, is cancelled, or its editor
 * goes away before that (broken off).
 */
class TemplateFinishAdapter(private val onFinish: Consumer<Boolean>) {
  private val reported = AtomicBoolean()

  private fun report(brokenOff: Boolean) {
    if (reported.compareAndSet(false, true)) onFinish.accept(brokenOff)
  }

  /**
   * The listener to start the template with; [afterFinish] is told whether it finished (not broken off).
   */
  fun templateListener(afterFinish: (Boolean) -> Unit = {}): TemplateEditingListener = object : TemplateEditingAdapter() {
    override fun templateFinished(template: Template, brokenOff: Boolean) {
      afterFinish(!brokenOff)
      report(brokenOff)
    }

    override fun templateCancelled(template: Template?) {
      afterFinish(false)
      report(true)
    }
  }

  /**
   * Runs [dispose] with the editor, and reports the template broken off if it was still running.
   */
  fun registerStateDisposer(editor: Editor, dispose: () -> Unit = {}) {
    EditorUtil.disposeWithEditor(editor) {
      dispose()
      report(true)
    }
  }
}
