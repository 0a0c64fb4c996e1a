/*
 * Applies a diff-like patch, which may arrive in pieces of any size, to the text held in
 * patchedText, one character at a time. handle runs a state machine that sorts each line by its
 * first character into added, removed, context, hunk-header or skipped lines, and stores line text
 * in Chunk objects. When a newline arrives, the queued chunks are applied in order against a
 * shared offset cursor: context lines move it forward, removed lines delete a matching line, and
 * added lines are inserted at it. After the last appendChunkText, call finishPatch so that a final
 * line with no trailing newline is also applied.
 */
package com.intellij.ml.llm.core.patching

import kotlin.text.trim

class AITextPatcher(initialText: CharSequence) {

  /**
   * The PatchStart states accept an optional `---`/`+++` header only before the body. Add, Remove
   * and Unmodified collect line text into the current chunk. Skip and HunkHeader ignore the rest
   * of the line.
   */
  private enum class State {
    MaybeMinusPatchStart, SkipAndThenMaybeMinusPatchStart,
    MinusPatchStart, MinusMinusPatchStart, MinusMinusMinusPatchStart,
    MaybePlusPatchStart,
    PlusPatchStart, PlusPlusPatchStart, PlusPlusPlusPatchStart,
    HunkHeader,
    LineStart,
    Add, Remove, Unmodified,
    Skip
  }

  private var state: State = State.MaybeMinusPatchStart
  /**
   * The cursor in patchedText where the next chunk is matched or inserted.
   */
  private var offset: Int = 0
  /**
   * Set after each insertion or deletion and used as a second place to search for removals;
   * hasModifications reads it as positive.
   */
  private var lastModificationOffset: Int = 0
  private var chunks: MutableList<Chunk> = ArrayList<Chunk>()
  private var currentChunk: Chunk? = null

  val patchedText: StringBuilder = StringBuilder(initialText)

  @Suppress("MemberVisibilityCanBePrivate")
  var debug: Boolean = false

  val hasModifications: Boolean get() = lastModificationOffset > 0

  fun appendChunkText(chunk: CharSequence) {
    for (ch in chunk) {
      handle(ch)
    }
  }

  fun finishPatch() {
    currentChunk = null
    applyChunks()
  }

  private fun handle(ch: Char) {
    when (state) {
      State.MaybeMinusPatchStart -> {
        // initial state, or after a skipped line in SkipAndThenMaybeMinusPatchStart
        if (ch == '-') {
          state = State.MinusPatchStart
        } else {
          goToStateByFirstChar(ch)
          if (state == State.Skip) {
            // Non-diff lines before the header are skipped up to their newline, so the header
            // search starts again on the next line, as in "Here is the patch:\n--- a\n+++ b\n".
            state = State.SkipAndThenMaybeMinusPatchStart
          }
        }
        return
      }

      State.SkipAndThenMaybeMinusPatchStart -> {
        // skip the rest of the line, then look for a patch start again
        if (ch == '\n') {
          state = State.MaybeMinusPatchStart
        }
        return
      }

      State.MinusPatchStart ->
        if (ch == '-') {
          state = State.MinusMinusPatchStart
        } else {
          // line starts with `-X`
          goToChunkState(State.Remove)
          addToChunk(ch)
        }

      State.MinusMinusPatchStart ->
        if (ch == '-') {
          state = State.MinusMinusMinusPatchStart
        } else {
          // line starts with `-`
          goToChunkState(State.Remove)
          // In "--x" the first '-' is the marker, so the removed text is "-x".
          addToChunk('-')
          addToChunk(ch)
        }

      State.MinusMinusMinusPatchStart -> {
        // line starts with `---`, then MaybePlusPatchStart state
        if (ch == '\n') {
          state = State.MaybePlusPatchStart
        }
        return
      }

      State.MaybePlusPatchStart -> {
        // line after the `---` line
        if (ch == '+') {
          state = State.PlusPatchStart
        } else {
          // If the line after `---` does not start with '+', it is sorted like any other line.
          goToStateByFirstChar(ch)
        }
        return
      }

      State.PlusPatchStart ->
        if (ch == '+') {
          state = State.PlusPlusPatchStart
        } else {
          // line starts with `+X`
          goToChunkState(State.Add)
          addToChunk(ch)
        }

      State.PlusPlusPatchStart ->
        if (ch == '+') {
          state = State.PlusPlusPlusPatchStart
        } else {
          // line starts with `+`
          goToChunkState(State.Add)
          addToChunk('+')
          addToChunk(ch)
        }

      State.LineStart -> {
        goToStateByFirstChar(ch)
        return
      }

      State.Add,
      State.Remove,
      State.Unmodified -> addToChunk(ch)

      State.PlusPlusPlusPatchStart,
      State.Skip,
      State.HunkHeader -> {}
    }

    // Only lines that reach their newline get here, and the newline is already stored in the
    // chunk. Moving to LineStart clears currentChunk, so each diff line gets its own chunk and is
    // applied as soon as it ends.
    if (ch == '\n') {
      goToNoChunkState(State.LineStart)
      applyChunks()
    }
  }

  /**
   * Needs a current chunk, which goToChunkState creates just before this is called.
   */
  private fun addToChunk(ch: Char): StringBuilder = currentChunk!!.buffer.append(ch)

  private fun goToStateByFirstChar(ch: Char) {
    when (ch) {
      ' ' -> goToChunkState(State.Unmodified)
      '+' -> goToChunkState(State.Add)
      '-' -> goToChunkState(State.Remove)
      '@' -> goToNoChunkState(State.HunkHeader)
      '/' -> goToNoChunkState(State.Skip)
      '\n' -> goToNoChunkState(State.LineStart)
      else -> goToNoChunkState(State.Skip)
    }
  }

  private fun goToNoChunkState(state: State) {
    if (this.state != state) {
      this.state = state
      currentChunk = null
    }
  }

  private fun goToChunkState(state: State) {
    if (this.state != state) {
      this.state = state
      addChunk(state)
    }
  }

  private fun addChunk(fromState: State) = Chunk().also {
    it.fromState = fromState
    currentChunk = it
    chunks.add(it)
  }

  /**
   * Chunks are applied in the order they were queued, and each one moves offset for the next.
   */
  private fun applyChunks() {
    for (chunk in chunks) {
      if (debug) {
        println("===")
        // debug print before
        val idx = patchedText.lastIndexOf('\n', offset - 1)
        if (idx >= 0) {
          print(patchedText.subSequence(idx + 1, offset))
        }
        val prefix = when (chunk.fromState) {
          State.Add -> "+"
          State.Remove -> "-"
          State.Unmodified -> "~"
          else -> "?"
        }
        print(prefix + chunk.buffer)
      }
      chunk.apply()
      if (debug) {
        // debug print after
        val idx = patchedText.indexOf('\n', offset)
        if (idx >= 0) {
          print(patchedText.subSequence(offset, idx + 1))
        }
        println("===")
      }
    }
    chunks.clear()

    // keep current chunk if it is still filling
    val currentChunk = currentChunk
    if (currentChunk != null) {
      currentChunk.buffer.clear()
      chunks.add(currentChunk)
    }
  }

  private inner class Chunk {
    lateinit var fromState: State
    val buffer: StringBuilder = StringBuilder()

    fun apply() {
      when (fromState) {
        State.Add -> {
          // For example, offset 5 with buffer "foo\n" inserts at 5 and leaves offset at 9, so
          // later lines go after this one.
          patchedText.insert(offset, buffer)
          offset += buffer.length
          lastModificationOffset = offset
        }

        State.Remove -> {
          // First tries the cursor, then the last edit point. If neither matches, the removal is
          // ignored and offset does not move.
          val found = findMatch(patchedText, offset)
                      ?: if (lastModificationOffset != offset) findMatch(patchedText, lastModificationOffset) else null
          if (found != null) {
            patchedText.delete(found.first, found.second)
            offset = found.first
            lastModificationOffset = found.first
          }
        }

        State.Unmodified -> {
          // A context line that cannot be found leaves the cursor where it was.
          val found = findMatch(patchedText, offset)
          if (found != null) {
            offset = found.second
          }
        }

        else -> {}
      }
    }

    /**
     * An exact match at the offset is tried first; otherwise the text is searched forward.
     */
    private fun findMatch(patchedText: CharSequence, offset: Int): Pair<Int, Int>? {
      if (patchedText.startsWith(buffer, startIndex = offset)) {
        return Pair(first = offset, second = offset + buffer.length)
      }
      return findMatchSlow(patchedText, startOffset = offset)
    }

    private fun findMatchSlow(text: CharSequence, startOffset: Int): Pair<Int, Int>? {
      // Finds the first place at or after startOffset where the trimmed text is alone on its line,
      // and returns that whole line including its newline. For text "a\n  foo  \nb" and buffer
      // "foo\n", it finds "foo" at 4, extends the end to 10 and the start to 2, and returns
      // (2,10).
      val essence = buffer.trim()
      // A buffer of only whitespace, such as a blank context line, never uses this search.
      if (essence.length == 0) return null
      var offset = startOffset
      while (true) {
        val index = text.indexOf(essence.toString(), offset)
        if (index < 0) return null
        val endIndex = expandToLineEnd(text, index + essence.length)
        if (endIndex < 0) {
          // find a remained range
          offset = index + essence.length + 1
          continue
        }
        // If non-whitespace comes before the hit on its line, the search goes on from the end of
        // that line.
        val startIndex = expandToLineStart(text, index)
        if (startIndex >= 0) {
          return Pair(first = startIndex, second = endIndex)
        }
        // find a remained range
        offset = endIndex
      }
    }

    /**
     * Returns the index just after the previous newline, 0 if there is only whitespace back to the
     * start, or -1 if non-whitespace comes first.
     */
    private fun expandToLineStart(s: CharSequence, startIndex: Int): Int {
      for (i in startIndex - 1 downTo 0) {
        val ch = s[i]
        if (!ch.isWhitespace()) {
          return -1
        }
        if (ch == '\n') {
          return i + 1
        }
      }
      return 0
    }

    /**
     * Returns the index just after the next newline, s.length if there is only whitespace to the
     * end, or -1 if non-whitespace comes first.
     */
    private fun expandToLineEnd(s: CharSequence, startIndex: Int): Int {
      for (i in startIndex..<s.length) {
        val ch = s[i]
        if (!ch.isWhitespace()) {
          return -1
        }
        if (ch == '\n') {
          return i + 1
        }
      }
      return s.length
    }
  }
}
