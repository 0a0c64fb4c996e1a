// Stand-in for the host graph library's EdgeRealizerProvider: makes the realizers of edges of one drawing style.
package com.intellij.openapi.graph;

public interface EdgeRealizerProvider {
}
