// Stand-in for the host platform's ConcurrentList: a list safe to change while other threads read it.
package com.intellij.util.containers;

import java.util.List;

public interface ConcurrentList<E> extends List<E> {
}
