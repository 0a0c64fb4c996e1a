/*
 * Tests the character streams behind inline completion. Chunked strings become suspending
 * character iterators, which can be cut at a given line, pushed back onto, or advanced until an
 * automaton matcher accepts. A flow-backed iterator has to rethrow its producer's failure rather
 * than end quietly. The suspending priority queue defers each priority computation until polling.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.ml.llm.completion.inline.requests.Matcher
import com.intellij.ml.llm.completion.inline.requests.Matcher.Companion.advanceUntilMatch
import com.intellij.ml.llm.completion.inline.requests.Matcher.Companion.toMatcher
import dk.brics.automaton.RegExp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.IOException

class CompletionStreamTest {
  /**
   * Reads characters until next() returns null; the elvis break ends the loop at the end of the
   * stream.
   */
  private suspend fun CharSuspendingIterator.readAll(): String = buildString { while (true) append(next() ?: break) }

  @Test
  fun `a streamed completion stops at the first line and a matcher finds the end of a declaration`() = runBlocking {
    val chunks = listOf("val a = ", "1\nval b", " = 2\n")
    // stopAt(1) ends the stream at the first newline, even though the line spans two chunks: "val
    // a = " plus "1" gives "val a = 1".
    assertEquals("val a = 1", chunks.asCharSuspendingIterator().stopAt(1) { it == '\n' }.readAll())

    val stream = listOf("fun a(", ") {}\nfun b() {}").asCharSuspendingIterator()
    val declaration = RegExp("fun [a-z]+\\(\\)").toMatcher()
    // The match "fun a()" crosses the boundary between the chunks "fun a(" and ") {}", and it
    // consumes exactly up to the closing parenthesis.
    assertTrue(stream.advanceUntilMatch(declaration))
    assertEquals(" {}\nfun b() {}", stream.readAll())

    // Neither pattern occurs in the input, so advancing reads it all and reports false.
    val neverMatches = Matcher.multiplex(RegExp("class").toMatcher(), RegExp("object").toMatcher())
    assertFalse(listOf("fun c() {}").asCharSuspendingIterator().advanceUntilMatch(neverMatches))
    // a matcher that accepts first does not keep the next one from seeing the character
    val both = Matcher.multiplex(RegExp("a").toMatcher(), RegExp("ab").toMatcher())
    assertTrue(both.step('a') && both.step('b'))

    // Pushed-back characters come out in reverse order of pushing, before the wrapped stream: b
    // then a gives "a", "b", "c", "d".
    val pushedBack = PushBackCharSuspendingIterator(listOf("cd").asCharSuspendingIterator())
    pushedBack.pushBack('b')
    pushedBack.pushBack('a')
    // peek returns the next character without consuming it, so readAll still starts with 'a'.
    assertEquals('a', pushedBack.peek())
    assertEquals("abcd", pushedBack.readAll())
  }

  @Test
  fun `a stream whose producer fails after its last chunk ends with that failure, not as complete text`() = runBlocking<Unit> {
    // The producer runs in a scope with its own Job, so its failure does not cancel the
    // runBlocking test coroutine.
    val scope = CoroutineScope(Job())
    val chars = flow { emit("ab"); throw IOException("connection reset") }.asCharIterator(scope)
    assertEquals("ab", "${chars.next()}${chars.next()}")
    // Waits until the producer has emitted "ab" and thrown, so the failure is recorded before the
    // next read.
    scope.coroutineContext.job.join()
    // assertThrows takes a non-suspending lambda, so the read runs in a nested runBlocking.
    assertThrows<IOException> { runBlocking { chars.next() } }
  }

  @Test
  fun `the priority queue computes priorities lazily, once per distinct element, and polls the lowest first`() = runBlocking {
    val prioritized = mutableListOf<String>()
    // The priority of an element is its length, and each computation is recorded to check when and
    // how often it runs.
    val queue = SuspendingPriorityQueue<String, Int> { prioritized += it; it.length }
    listOf("ccc", "a", "bb", "a").forEach(queue::add)
    // Adding alone computes no priority.
    assertEquals(emptyList<String>(), prioritized)
    // Four polls: the shortest first, and null on the fourth because the second "a" did not add
    // another entry.
    assertEquals(listOf("a", "bb", "ccc", null), List(4) { queue.poll() })
    // Priorities are computed in insertion order, with one for each distinct element, so "a"
    // appears only once.
    assertEquals(listOf("ccc", "a", "bb"), prioritized)
  }
}
