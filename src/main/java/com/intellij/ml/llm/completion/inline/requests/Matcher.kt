/*
 * Feeds characters one at a time through compiled regular-expression automata and reports after
 * each step whether the input so far is accepted. Extension functions wrap a RegExp, Automaton or
 * RunAutomaton, multiplex combines several matchers, and advanceUntilMatch pulls characters until
 * the first acceptance. Matchers keep state, so each one serves a single input.
 */
package com.intellij.ml.llm.completion.inline.requests

import com.intellij.ml.llm.completion.inline.CharSuspendingIterator
import dk.brics.automaton.Automaton
import dk.brics.automaton.DatatypesAutomatonProvider
import dk.brics.automaton.RegExp
import dk.brics.automaton.RunAutomaton

sealed class Matcher {
  abstract fun step(c: Char): Boolean
  abstract fun isAccepted(): Boolean

  private class AutomatonMatcher(private val runAutomaton: RunAutomaton) : Matcher() {
    // -1 is the automaton's dead state; once reached it is never left.
    private var state = runAutomaton.initialState

    override fun step(c: Char): Boolean {
      state = if (state == -1) -1 else runAutomaton.step(state, c)
      return isAccepted()
    }

    override fun isAccepted(): Boolean {
      return state != -1 && runAutomaton.isAccept(state)
    }
  }

  private class Multiplexer(private val matchers: Array<out Matcher>) : Matcher() {
    override fun step(c: Char): Boolean {
      var res = false
      matchers.forEach {
        // Calling step before || makes every matcher consume the character; swapping the operands
        // would short-circuit and leave later matchers behind.
        res = it.step(c) || res
      }
      return res
    }

    override fun isAccepted(): Boolean {
      return matchers.any { it.isAccepted() }
    }
  }

  companion object {
    fun RegExp.toMatcher() = this.toAutomaton(DatatypesAutomatonProvider()).toMatcher()
    fun Automaton.toMatcher() = RunAutomaton(this).toMatcher()

    fun RunAutomaton.toMatcher(): Matcher = AutomatonMatcher(this)

    fun multiplex(vararg matchers: Matcher): Matcher {
      return Multiplexer(matchers)
    }

    suspend fun CharSuspendingIterator.advanceUntilMatch(matcher: Matcher): Boolean {
      while (true) {
        // A null from next() means the input is exhausted, so the loop returns false without a
        // match.
        val character = next() ?: break
        if (matcher.step(character)) {
          return true
        }
      }
      return false
    }
  }
}
