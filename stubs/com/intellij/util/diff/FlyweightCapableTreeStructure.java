// Stand-in for the host platform's FlyweightCapableTreeStructure: a light syntax tree (as a parser builds it without tree nodes).
package com.intellij.util.diff;

public interface FlyweightCapableTreeStructure<T> {
}
