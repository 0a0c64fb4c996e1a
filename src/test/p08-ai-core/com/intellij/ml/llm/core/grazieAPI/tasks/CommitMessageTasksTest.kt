/*
 * Checks that the default factories of three code tasks build calls with the expected task ID and
 * named parameters. Parameters are compared as a plain map from each attribute key's fqdn to its
 * value.
 */
package com.intellij.ml.llm.core.grazieAPI.tasks

import ai.grazie.model.task.id.TaskID
import ai.grazie.utils.attributes.Attributes
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CommitMessageTasksTest {
  /**
   * Flattens the attributes into fqdn-to-value pairs; the !! fails the test if a listed key has no
   * value.
   */
  private fun texts(attributes: Attributes): Map<String, Any?> = attributes.keys.associate { it.fqdn to attributes[it]!!.value }

  @Test
  fun `commit message calls send the diff and the current text to the named task`() {
    // An empty current text is still sent as a "text" entry rather than left out.
    val generate = CodeGenerateCommitMessageTask.default("diff --git a/x b/x", "")
    // Both commit message tasks append the same llm-ij-slow-default suffix to their own task name.
    assertEquals(TaskID("code-generate-commit-message:llm-ij-slow-default"), generate.id)
    assertEquals(mapOf("diff" to "diff --git a/x b/x", "text" to ""), texts(generate.parameters.attributes))

    val edit = CodeEditCommitMessageTask.default("diff --git a/x b/x", "Fix x")
    assertEquals(TaskID("code-edit-commit-message:llm-ij-slow-default"), edit.id)
    assertEquals(mapOf("diff" to "diff --git a/x b/x", "text" to "Fix x"), texts(edit.parameters.attributes))
  }

  @Test
  fun `snippet conversion names both languages`() {
    // Source and target languages go into separate attributes next to the snippet.
    val call = CodeConvertSnippetLangTask.default("Java", "Kotlin", "int x = 1;")
    assertEquals(TaskID("code-convert-snippet-lang:llm-ij-slow-default"), call.id)
    assertEquals(mapOf("sourceLang" to "Java", "targetLang" to "Kotlin", "snippet" to "int x = 1;"), texts(call.parameters.attributes))
  }
}
