/*
 * Checks the agent's output helpers. DockerTerminalPipe.WithTty passes written text to its
 * terminal output, and PromisingSerializedItemsCallback completes a future with a queue of
 * serialized items. DockerResponseItemTtyHandler redraws per-layer lines, and the file also checks
 * progress bar formatting plus the message bundle and documentation lookups. The callback's queue
 * is read in arrival order: each item is turned back with DockerResponseItem.Impl.fromByteArray,
 * and an empty array closes the stream.
 */
package com.intellij.docker.agent.progress

import com.github.dockerjava.api.model.PullResponseItem
import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.pipe.DockerTerminalPipe
import com.intellij.docker.agent.terminal.pipe.printlnSuccess
import com.intellij.docker.agent.documentation.DockerDocumentationProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.IOException
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class TtyAndCallbacksTest {
  @Test
  fun `terminal pipe colors its output and passes input on`() {
    val pipe = DockerTerminalPipe.WithTty()
    // The read runs on another thread because it blocks until the pipe has output.
    val read = CompletableFuture.supplyAsync {
      val buffer = ByteArray(256)
      String(buffer, 0, pipe.terminalOutput.read(buffer))
    }
    pipe.printlnSuccess("done")
    // The text is wrapped in a color escape and a reset, and the line ends in \r\n as a terminal
    // expects.
    assertEquals("\u001B[38;5;34mdone\u001B[0m\r\n", read.get(5, TimeUnit.SECONDS))
    pipe.close()
    assertTrue(pipe.isClosed())
  }

  @Test
  fun `pull progress goes to the queue as items, then the end marker`() {
    val future = CompletableFuture<BlockingQueue<ByteArray>>()
    val callback = PromisingSerializedItemsCallback<PullResponseItem>(future)
    val mapper = ObjectMapper()
    callback.onStart { }
    callback.onNext(mapper.readValue("""{"id":"a1","status":"Downloading","progressDetail":{"current":5,"total":10}}""", PullResponseItem::class.java))
    // An error is queued as one more item whose error field holds the exception message, and then
    // the stream ends.
    callback.onError(IOException("""Status 404: {"message":"manifest unknown"}"""))
    val queue = future.get()
    assertEquals(DockerResponseItem.Impl(id = "a1", status = "Downloading", progressDetail = DockerResponseItem.ProgressDetail(5, 10)),
                 DockerResponseItem.Impl.fromByteArray(queue.take()))
    assertEquals("Status 404: {\"message\":\"manifest unknown\"}", DockerResponseItem.Impl.fromByteArray(queue.take()).error)
    // A zero-length array marks the end of the queue.
    assertEquals(0, queue.take().size)
  }

  @Test
  fun `layer progress is redrawn on its own line`() {
    val out = StringBuilder()
    val handler = DockerResponseItemTtyHandler(TtySink.wrapNonTty { out.append(it) })
    handler.handleItem(DockerResponseItem.Impl(id = "a", status = "Waiting"))
    handler.handleItem(DockerResponseItem.Impl(id = "b", status = "Waiting"))
    handler.handleItem(DockerResponseItem.Impl(id = "a", status = "Done"))
    handler.handleItem(DockerResponseItem.Impl(stream = "Step 1\n"))
    // Through the non-TTY sink, a new id prints its line ending in \r\n, an update to a known id
    // prints \r and the new text with no newline, and a stream item follows a \r with its \n
    // turned into \r\n.
    assertEquals("a: Waiting\r\nb: Waiting\r\n\ra: Done\rStep 1\r\n", out.toString())
    // At 5 of 10, half of the bar is filled with = and ends in >; the rest is spaces, followed by
    // current/total and the unit.
    assertEquals("[=========================>                        ]  5/10 files", DockerProgressDetailsFormat("files").toTtyString(5, 10))
    // Sizes use decimal units, so 1500 bytes is 1.5kB.
    assertEquals("1.5kB", DockerProgressDetailsFormat.humanSizeBytes(1500))
  }

  @Test
  fun `messages come from the bundle and missing documentation gives none`() {
    assertEquals("Image build failed with exit code 3", DockerAgentBundle.message("DockerCliImageBuilder.image.build.failed.message", 3))
    // An unknown key comes back wrapped in exclamation marks instead of throwing.
    assertEquals("!no.such.key!", DockerAgentBundle.message("no.such.key"))
    // With no documentation data present, the provider returns an empty map.
    assertEquals(emptyMap<String, Any>(), DockerDocumentationProvider.getDockerDocumentation())
  }
}
