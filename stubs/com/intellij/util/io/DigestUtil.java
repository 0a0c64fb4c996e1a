// Stand-in for the host platform's DigestUtil: message digests from the JDK and their hex form.
package com.intellij.util.io;

import org.jetbrains.annotations.NotNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class DigestUtil {
  private DigestUtil() {
  }

  public static @NotNull MessageDigest md5() {
    try {
      return MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public static @NotNull String digestToHash(@NotNull MessageDigest digest) {
    return HexFormat.of().formatHex(digest.digest());
  }
}
