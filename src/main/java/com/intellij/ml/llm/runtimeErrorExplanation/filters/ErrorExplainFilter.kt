package com.intellij.ml.llm.runtimeErrorExplanation.filters

import com.intellij.execution.filters.Filter
import kotlin.math.max

abstract class ErrorExplainFilter : Filter {
  private var disabled = false

  enum class State { NO_EXCEPTION, COLLECTING }
  enum class Event { EXCEPTION_BEGIN, EXCEPTION_END }

  /**
   * State of the begin/end machine driven by the lines passed to [applyFilter].
   * While `COLLECTING`, the last entry of [results] is an open range (without end offset).
   */
  var currentState: State = State.NO_EXCEPTION

  val results: MutableList<ExceptionRange> = mutableListOf()

  abstract fun isErrorBegin(line: String, entireLength: Int): Boolean

  open fun isErrorEnd(line: String, entireLength: Int): Boolean {
    return false
  }

  private fun detectEvents(line: String, entireLength: Int): List<Event> {
    val result = mutableListOf<Event>()
    if (isErrorBegin(line, entireLength)) {
      result.add(Event.EXCEPTION_BEGIN)
    }
    if (isErrorEnd(line, entireLength)) {
      result.add(Event.EXCEPTION_END)
    }
    return result.toList()
  }

  private fun onBegin(beginOffset: Int) {
    when(currentState) {
      State.NO_EXCEPTION -> {
        results.add(ExceptionRange(beginOffset, null))
        currentState = State.COLLECTING
      }
      State.COLLECTING -> {
        // A new begin while collecting closes the open range one character before the new start,
        // so consecutive errors never overlap.
        val lastExceptionRange = results.removeLast()
        results.add(ExceptionRange(lastExceptionRange.startOffset, beginOffset - 1))
        results.add(ExceptionRange(beginOffset, null))
      }
    }
  }

  /**
   * An end with no open range is ignored.
   */
  private fun onEnd(endOffset: Int) {
    when(currentState) {
      State.NO_EXCEPTION -> Unit
      State.COLLECTING -> {
        val lastExceptionRange = results.removeLast()
        results.add(ExceptionRange(lastExceptionRange.startOffset, endOffset))
        currentState = State.NO_EXCEPTION
      }
    }
  }

  /**
   * Begin is handled before end, so a line that is both opens a range and closes it on that same
   * line.
   */
  fun process(line: String, entireOffset: Int): List<Event> {
    val events = detectEvents(line, entireOffset)
    events.map {
      when(it) {
        Event.EXCEPTION_BEGIN -> onBegin(calcExceptionStartOffset(line, entireOffset))
        Event.EXCEPTION_END -> onEnd(calcExceptionEndOffset(line, entireOffset))
      }
    }
    return events
  }

  fun disable() {
    disabled = true
  }

  open fun getPostprocessor(): ExceptionRangePostprocessor = DoNothingPostprocessor()

  override fun applyFilter(line: String, entireOffset: Int): Filter.Result? {
    if (disabled) {
      return null
    }

    val events = process(line, entireOffset)
    if (events.any { it == Event.EXCEPTION_BEGIN }) {
        val inlayPosition = calcInlayPosition(line, entireOffset)
        // The button keeps the shared list and an index rather than a copy, so when the click
        // happens later it sees the end offset filled in by subsequent lines.
        val result = ExplainButtonItem(inlayPosition, results, results.size - 1, getPostprocessor())
        return Filter.Result(mutableListOf(result, Filter.ResultItem(0, 0, null)))
    }

    return null
  }

  /**
   * @return the start offset of the range you want to explain.
   *
   * By default, this is the start offset of the `line`.
   */
  open fun calcExceptionStartOffset(line: String, entireOffset: Int): Int {
    // entireOffset is the document offset just past the line, so subtracting its length gives the
    // line start; e.g. offset 50 with a 12-character line gives 38.
    return entireOffset - line.length
  }

  /**
   * @return the offset of the button position indicator.
   * By default, this is the offset of the last character of the line, never negative.
   */
  open fun calcInlayPosition(line: String, entireOffset: Int): Int {
    return max(entireOffset - 1, 0)
  }

  /**
   * @return the end offset of the range you want to explain.
   *
   * By default, this is the offset of the last character of the line, never negative.
   */
  open fun calcExceptionEndOffset(line: String, entireOffset: Int): Int {
    return max(entireOffset - 1, 0)
  }
}
