/*
 * Covers running tasks through the gateway and through local registries. Gateway tests stub the
 * task stream with server-sent events, then check the streamed text, the error path and the
 * request body. Registry tests combine registries of local tasks and check routing, membership,
 * name clashes and roster verification. The last test covers the name-colon-tag text form of task
 * ids.
 */
package ai.grazie.model.task

import ai.grazie.GatewayServer
import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEExceptionEvent
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.text.TextTranslateTask
import ai.grazie.model.task.registry.TasksRegistry
import ai.grazie.model.task.roster.TasksRoster
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class TasksTest {
    /**
     * Emits its fixed answer, then the "text" parameter, or "" when absent. The output therefore
     * shows which task ran and what it received.
     */
    private class LocalTask(override val id: TaskID, private val answer: String) : Task {
        override suspend fun execute(parameters: TaskParameters): Flow<String> =
            flowOf(answer, parameters.attributes.getText(Attributes.Key.Text("text"))?.value ?: "")
    }

    private val translate = TaskID("text-translate:llm-basic")
    private val paraphrase = TaskID("text-paraphrase:llm-basic")

    @Test
    fun `the gateway runs a task call and streams its text`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.sse("/task/stream/v3", """{"event_type":"Content","content":"Bonjour"}""", """{"event_type":"Content","content":" le monde"}""")
            val tasks = SuspendableAPIGatewayClient(server.url, server.httpClient(), AuthType.User).tasks()

            assertEquals(listOf("Bonjour", " le monde"), tasks.execute(TextTranslateTask.default("Hello world", "fr")).toList())
            val body = JSON.Default.parseJsonElement(server.requests.single().body).jsonObject
            assertEquals("text-translate:llm-basic", body["id"]!!.jsonPrimitive.content)
            // Parameters are sent as a list of key and value entries. The keys keep the order the
            // call built them: text, then lang.
            val keys = body["parameters"]!!.jsonArray.map { it.jsonObject["key"]!!.jsonObject["fqdn"]!!.jsonPrimitive.content }
            assertEquals(listOf("text", "lang"), keys)
        }
    }

    @Test
    fun `a cancellation event from the gateway is thrown to the collector`(): Unit = runBlocking {
        GatewayServer().use { server ->
            server.sse("/task/stream/v3", """{"event_type":"Cancellation","message":"stopped"}""")
            val tasks = SuspendableAPIGatewayClient(server.url, server.httpClient(), AuthType.User).tasks()

            // A Cancellation event is thrown as an exception during collection instead of being
            // emitted as an item.
            assertThrows<ContinuousSSEExceptionEvent.Cancellation> { runBlocking { tasks.execute(TextTranslateTask.default("x", "fr")).toList() } }
        }
    }

    @Test
    fun `combined registries route a call to the first registry that holds its id`(): Unit = runBlocking {
        val first = TasksRegistry.of(LocalTask(translate, "first"))
        val second = TasksRegistry.of(LocalTask(translate, "second"), LocalTask(paraphrase, "para"))
        // A combined registry holds the union of the ids. Where both hold an id, the first
        // registry's task runs.
        val registry = TasksRegistry.of(first, second)

        assertEquals(setOf(translate, paraphrase), registry.ids)
        // "first" wins although the second registry also holds the translate id.
        assertEquals(listOf("first", "Hi"), registry.execute(TextTranslateTask.default("Hi", "de")).toList())
        // Runs by id with typed params: the paraphrase task receives the translate params'
        // attributes as they are.
        assertEquals(listOf("para", "x"), registry.execute(paraphrase, TextTranslateTask.LLM.Basic.Params("x", "en")).toList())
        // An id that no registry holds makes the combined registry throw IllegalStateException.
        assertThrows<IllegalStateException> { runBlocking { registry.execute(TaskCall(TaskID("text-summarize:llm-basic"), TaskParameters.Raw(Attributes.empty))) } }
    }

    @Test
    fun `executing registries refuse unknown ids and intersecting names`() {
        val registry = TasksRegistry.of(LocalTask(translate, "t"))

        assertTrue(translate in registry)
        assertFalse(TaskID("text-translate:other") in registry)
        // A single registry throws NullPointerException for an unknown id, unlike the combined one
        // above.
        assertThrows<NullPointerException> { runBlocking { registry.execute(TaskCall(paraphrase, TaskParameters.Raw(Attributes.empty))) } }
        // + refuses registries whose task names intersect, even when the tags differ; both ids
        // here use text-translate.
        assertThrows<IllegalArgumentException> { registry + TasksRegistry.of(LocalTask(TaskID("text-translate:other"), "o")) }
        // With distinct names, + succeeds and the ids are joined.
        assertEquals(setOf(translate, paraphrase), (registry + TasksRegistry.of(LocalTask(paraphrase, "p"))).ids)
    }

    @Test
    fun `verify demands every id of the roster that is not ignored`() {
        val registry = TasksRegistry.of(LocalTask(translate, "t"))
        val roster = TasksRoster.of(setOf(translate, paraphrase))

        // verify throws when an id of the roster is missing from the registry. Ids in the ignore
        // roster are not required, and on success verify returns the registry itself.
        assertThrows<IllegalArgumentException> { registry.verify(roster) }
        assertEquals(registry, registry.verify(roster, ignore = TasksRoster.of(setOf(paraphrase))))
    }

    @Test
    fun `task ids read and write the name-colon-tag form`() {
        // The tag infix builds an id from a name and a tag.
        val id = TaskName("Text-Translate") tag TaskTag("llm-basic")

        // The name is lowercased in the text form, so "Text-Translate" prints as "text-translate".
        assertEquals("text-translate:llm-basic", id.toString())
        assertEquals(id, TaskID(id.toString()))
        assertEquals(id, JSON.Default.parse(TaskID.serializer(), JSON.Default.string(TaskID.serializer(), id)))
        // A name may not contain a colon, and text with no colon is not a valid id.
        assertThrows<IllegalArgumentException> { TaskName("a:b") }
        assertThrows<IllegalArgumentException> { TaskID("no-tag") }
    }
}
