// Stand-in for the host platform's LockFreeCopyOnWriteArrayList: a copy-on-write list (java.util.concurrent's) as a ConcurrentList.
package com.intellij.util.containers;

import java.util.concurrent.CopyOnWriteArrayList;

public class LockFreeCopyOnWriteArrayList<E> extends CopyOnWriteArrayList<E> implements ConcurrentList<E> {
}
