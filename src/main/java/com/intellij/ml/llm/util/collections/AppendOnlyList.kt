/*
 * Keeps a list that only grows by appending, backed by an array that expands by about half its
 * capacity when full. Appends write only past the current count, and growth copies into a new
 * array, so a snapshot sharing the old array keeps showing exactly the elements present when it
 * was taken.
 */
package com.intellij.ml.llm.util.collections

import java.util.RandomAccess
import kotlin.collections.AbstractList

class AppendOnlyList<T>(capacity: Int = DEFAULT_CAPACITY) : AbstractList<T>(),
                                                       RandomAccess
{
  private var items: Array<Any?> = arrayOfNulls<Any?>(capacity)

  private var count: Int = 0

  constructor(items: Collection<T>) : this(items.size) {
    addAll(items)
  }

  override val size: Int get() = count

  override fun get(index: Int): T {
    return if (index < size) {
      items[index] as T
    }
    else {
      throw IndexOutOfBoundsException(index)
    }
  }

  // No copy is made: the view reads the shared array up to the size captured at this call.
  fun snapshot(): List<T> = Snapshot(items, size)

  fun add(item: T) {
    if (size == items.size) {
      grow(size + 1)
    }
    items[count++] = item
  }

  private fun addAll(newItems: Collection<T>) {
    val new = newItems.iterator()
    val newCount = items.size + size
    if (newCount > items.size) {
      grow(newCount)
    }

    var index = size
    while (new.hasNext()) {
      items[index++] = new.next()
    }

    count = newCount
  }

  private fun grow(requiredSize: Int) {
    val oldCapacity = items.size

    // Example: capacity 10 grows to max(11, 15, 10) = 15, while capacity 0 grows to 10.
    val newCapacity = maxOf(requiredSize, oldCapacity + (oldCapacity shr 1), DEFAULT_CAPACITY)

    items = items.copyOf(newCapacity)
  }

  private class Snapshot<T>(
    private val items: Array<Any?>,
    override val size: Int,
  ) : AbstractList<T>(),
      RandomAccess
  {
    override fun get(index: Int): T {
      return if (index < this.size) {
        items[index] as T
      }
      else {
        throw IndexOutOfBoundsException(index)
      }
    }
  }

  companion object {
    const val DEFAULT_CAPACITY: Int = 10
  }

}
