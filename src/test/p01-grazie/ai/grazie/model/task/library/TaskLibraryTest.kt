/*
 * Checks the ready-made task calls. For each factory the test checks the task id and the
 * parameters it puts into the call's attributes, which texts turns into a map from key name to raw
 * value. Completion calls also show how the model tag is chosen and how an optional file path is
 * set.
 */
package ai.grazie.model.task.library

import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.library.code.CodeGenerateCommitTask
import ai.grazie.model.task.library.code.CodeMultiLineCompleteTask
import ai.grazie.model.task.library.code.CodeOneLineCompleteTask
import ai.grazie.model.task.library.text.TextChangeToneTask
import ai.grazie.model.task.library.text.TextContinueWritingTask
import ai.grazie.model.task.library.text.TextParaphraseTask
import ai.grazie.model.task.library.text.TextSummarizeTask
import ai.grazie.utils.attributes.Attributes
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class TaskLibraryTest {
    /**
     * The keys come from the attributes themselves, so the !! holds. Values stay raw, such as
     * String or Long, so a number's stored type shows in the comparison.
     */
    private fun texts(attributes: Attributes): Map<String, Any?> = attributes.keys.associate { it.fqdn to attributes[it]!!.value }

    @Test
    fun `ready-made calls carry the task id and the parameters by name`() {
        val commit = CodeGenerateCommitTask.default("diff --git a b")
        assertEquals(TaskID("code-generate-commit:llm-basic"), commit.id)
        assertEquals(mapOf("diff" to "diff --git a b"), texts(commit.parameters.attributes))

        val summary = TextSummarizeTask.default("long text", 20, "en")
        assertEquals(TaskID("text-summarize:llm-basic"), summary.id)
        // The word count is stored as the Long 20L, not an Int.
        assertEquals(mapOf("words" to 20L, "text" to "long text", "lang" to "en"), texts(summary.parameters.attributes))

        // The tone variant is carried in the tag part of the id; the name stays text-change-tone.
        assertEquals(TaskID("text-change-tone:llm-basic-friendly"), TextChangeToneTask.friendly("t", "en").id)
        assertEquals(TaskID("text-continue-writing:llm-basic"), TextContinueWritingTask.default("t", "en").id)
        assertEquals(TaskID("text-paraphrase:llm-basic"), TextParaphraseTask.default("t", "en").id)
    }

    @Test
    fun `code completion calls pick the model tag of their language`() {
        // The language chooses only the tag; every one-line completion keeps the same name.
        assertEquals(TaskID("code-one-line-complete:jet-python-tiny"), CodeOneLineCompleteTask.python("a", "b").id)
        assertEquals(TaskID("code-one-line-complete:jet-kt-tiny"), CodeOneLineCompleteTask.kotlin("a", "b").id)
        assertEquals(TaskID("code-one-line-complete:jet-csharp-tiny"), CodeOneLineCompleteTask.csharp("a", "b").id)
        assertEquals(TaskID("code-multi-line-complete:all-google-slow"), CodeMultiLineCompleteTask.slow("fun x() {").id)
        // fast stores the suffix as an empty string rather than leaving it out.
        assertEquals(mapOf("prefix" to "fun x() {", "suffix" to ""), texts(CodeMultiLineCompleteTask.fast("fun x() {").parameters.attributes))
    }

    @Test
    fun `a file path is sent only when given`() {
        // Without a path no filepath key is set at all. With a path, it is stored as a text value.
        assertNull(CodeOneLineCompleteTask.Jet.Params("p", "s").attributes[Attributes.Key.Text("filepath")])
        assertEquals("a.py", CodeOneLineCompleteTask.Jet.Params("p", "s", "a.py").attributes.getText(Attributes.Key.Text("filepath"))!!.value)
    }
}
