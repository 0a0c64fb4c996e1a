/*
 * Reads characters one at a time across string chunks pulled lazily from the fetcher, and refills
 * only once the current chunk is used up.
 */
package com.intellij.ml.llm.completion.inline

class ChunksSuspendingIterator(private val chunkFetcher: suspend () -> String?) : CharSuspendingIterator {

  private var currentChunk: String? = null
  private var currentChunkIdx = 0

  override suspend fun next(): Char? {
    if (!ensureHasChunk()) return null
    val res = currentChunk?.getOrNull(currentChunkIdx)
    currentChunkIdx++
    return res
  }

  override suspend fun peek(): Char? {
    if (!ensureHasChunk()) return null
    return currentChunk?.getOrNull(currentChunkIdx)
  }

  private suspend fun ensureHasChunk(): Boolean {
    currentChunk?.let {
      if (currentChunkIdx <= it.lastIndex) {
        return true
      }
    }
    return nextChunk()
  }

  private suspend fun nextChunk(): Boolean {
    currentChunk = null
    currentChunkIdx = 0
    while (true) {
      // A null fetch ends the stream and leaves the chunk cleared, so later next and peek calls
      // fetch again.
      val chunk = chunkFetcher() ?: return false
      // Empty chunks are skipped, so a stored chunk always has a character at index 0.
      if (chunk.isEmpty()) continue
      currentChunk = chunk
      return true
    }
  }
}
