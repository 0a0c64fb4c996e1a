// Stand-in for the vector the host platform's embedding functions return: the values a text embeds to.
package com.intellij.platform.ml.embeddings.utils

class EmbeddingVector(val values: FloatArray) {
  override fun toString(): String = values.joinToString(prefix = "[", postfix = "]")
}
