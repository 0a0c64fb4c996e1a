// Stand-in for the host platform's ImmutableList: a list that cannot be changed.
package com.intellij.util.containers;

import java.util.AbstractList;

public abstract class ImmutableList<E> extends AbstractList<E> {
}
