// Stand-in for the host platform's generateEmbedding: no local model here, so a text embeds to the hashed counts of its words, scaled to length 1; a text without words gives null.
package com.intellij.platform.ml.embeddings.utils

import kotlin.math.sqrt

private const val DIMENSION = 64

suspend fun generateEmbedding(text: String, downloadArtifacts: Boolean = false): EmbeddingVector? {
  val values = FloatArray(DIMENSION)
  text.lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }.forEach { values[Math.floorMod(it.hashCode(), DIMENSION)] += 1f }
  val length = sqrt(values.sumOf { (it * it).toDouble() }).toFloat()
  if (length == 0f) return null
  return EmbeddingVector(FloatArray(DIMENSION) { values[it] / length })
}
