package com.intellij.lang.javascript.index.flags;

/**
 * One field of a packed flags word: it takes a fixed number of bits and turns its value into those
 * bits and back. Its place in the word is given by the FlagsStructure that lists it.
 */
public abstract class StructureElement<T> {
  private final int mySize;

  protected StructureElement(int size) {
    mySize = size;
  }

  public int getSize() {
    return mySize;
  }

  protected abstract int toBits(T value);

  protected abstract T fromBits(int bits);
}
