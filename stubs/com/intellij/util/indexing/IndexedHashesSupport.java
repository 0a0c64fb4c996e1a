// Stand-in for the host platform's IndexedHashesSupport: the hash an index stores for a file, made from a hash of its content.
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class IndexedHashesSupport {
  private IndexedHashesSupport() {
  }

  public static byte @NotNull [] calculateIndexedHash(@NotNull IndexedFile file, byte @NotNull [] contentHash) {
    try {
      return MessageDigest.getInstance("SHA-1").digest(contentHash);
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
