package com.intellij.javascript.debugger

import com.intellij.openapi.util.TextRange

/** Ranges of a console's text, in the order they were printed (so by start offset); they don't overlap. */
open class SegmentList {
  private val starts = ArrayList<Int>()
  private val ends = ArrayList<Int>()

  val size: Int
    get() = starts.size

  open fun add(start: Int, end: Int) {
    starts.add(start)
    ends.add(end)
  }

  open fun clear() {
    starts.clear()
    ends.clear()
  }

  /** The index of the range holding the offset (its end excluded), -1 when none does. */
  fun getRangeIndex(offset: Int): Int {
    var low = 0
    var high = starts.size - 1
    while (low <= high) {
      val middle = (low + high) ushr 1
      when {
        offset < starts[middle] -> high = middle - 1
        offset >= ends[middle] -> low = middle + 1
        else -> return middle
      }
    }
    return -1
  }

  fun createRange(index: Int): TextRange = TextRange(starts[index], ends[index])

  /** Ranges with a value each. */
  class SegmentListWithData<T> : SegmentList() {
    private val values = ArrayList<T>()

    fun add(data: T, start: Int, end: Int) {
      super.add(start, end)
      values.add(data)
    }

    override fun add(start: Int, end: Int) {
      throw UnsupportedOperationException("a range needs its value")
    }

    override fun clear() {
      super.clear()
      values.clear()
    }

    fun getValueByIndex(index: Int): T = values[index]

    fun getValueByOffset(offset: Int): T? = getRangeIndex(offset).let { if (it == -1) null else values[it] }
  }
}
