package com.intellij.ml.llm.completion.inline

import java.util.PriorityQueue

/**
 * A "suspending" priority queue implementation intended to be used in bfs-like algorithms,
 * with the priority function and polling suspendable.
 *
 * @param prioritize a suspend function projecting E to P, used to determine the element's priority.
 *
 * Example usage:
 *    fun bfsWithPriorityQueue(initialItem: E, isTerminate: (V) -> Boolean) : Flow<V> = flow {
 *      val queue = SuspendingPriorityQueue(::getPriority)
 *      var currentItem: E? = initialItem
 *      while (currentItem != null) {
 *          val elementsResult = computeResult(currentItem)
 *          if (isTerminate(elementsResult)) {
 *              emit(elementsResult)
 *              break
 *          }
 *          currentItem.nextItems().forEach { queue.add(it) }
 *          currentItem = queue.poll()
 *      }
 *  }
 */
class SuspendingPriorityQueue<E, P : Comparable<P>>(val prioritize: suspend (E) -> P) {
  // Elements whose priority has already been computed
  private val innerQueue: PriorityQueue<PrioritizedItem<E, P>> = PriorityQueue()

  // A buffer holding items that are added via the `add` function,
  //  but not yet had their priority calculated/assigned.
  // Priorities are computed lazily on the next `poll`.
  // A set keeps insertion order and drops duplicate elements.
  private val preQueue: LinkedHashSet<E> = LinkedHashSet()

  /**
   * Ordering uses only the priority, so PriorityQueue polls the smallest priority first and breaks
   * ties in no guaranteed order.
   */
  private data class PrioritizedItem<E, P : Comparable<P>>(val element: E, val priority: P) : Comparable<PrioritizedItem<E, P>> {
    override fun compareTo(other: PrioritizedItem<E, P>): Int = this.priority.compareTo(other.priority)
  }

  fun add(element: E) {
    preQueue.add(element)
  }

  /**
   * Returns null when both the buffer and the queue are empty; each call first moves every
   * buffered element into the ordered queue.
   */
  suspend fun poll(): E? {
    processPreQueue()
    return innerQueue.poll()?.element
  }

  /**
   * Computing priorities here rather than in add keeps add non-suspending and defers prioritize
   * calls until an element might be polled.
   */
  private suspend fun processPreQueue() {
    if (preQueue.isNotEmpty()) {
      for (element in preQueue) {
        innerQueue.add(PrioritizedItem(element, prioritize(element)))
      }
      // Clearing only after the loop means that if prioritize throws, already queued elements stay
      // in the buffer and get queued again on the next poll.
      preQueue.clear()
    }
  }
}
