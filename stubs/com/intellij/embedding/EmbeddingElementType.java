// Stand-in for the host platform's EmbeddingElementType: marks an element type whose nodes hold code of another language embedded in a file.
package com.intellij.embedding;

public interface EmbeddingElementType {
}
