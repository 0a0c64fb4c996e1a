// Stand-in for the version control log's HashImpl: a commit hash held as its text, equal to another with the same text.
package com.intellij.vcs.log.impl;

import com.intellij.vcs.log.Hash;
import org.jetbrains.annotations.NotNull;

public final class HashImpl implements Hash {
  private final String myHash;

  private HashImpl(@NotNull String hash) {
    myHash = hash;
  }

  public static @NotNull Hash build(@NotNull String hash) {
    return new HashImpl(hash);
  }

  @Override
  public @NotNull String asString() {
    return myHash;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof HashImpl && ((HashImpl)o).myHash.equals(myHash);
  }

  @Override
  public int hashCode() {
    return myHash.hashCode();
  }

  @Override
  public String toString() {
    return myHash;
  }
}
