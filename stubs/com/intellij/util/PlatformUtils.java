// Stand-in for the host platform's PlatformUtils: tells which edition of the host runs; the stand-in host is none of the editions.
package com.intellij.util;

public final class PlatformUtils {
  private PlatformUtils() {
  }

  public static boolean isCommunityEdition() {
    return false;
  }

  public static boolean isWebStorm() {
    return false;
  }

  public static boolean isGoIde() {
    return false;
  }

  public static boolean isRubyMine() {
    return false;
  }

  public static boolean isPhpStorm() {
    return false;
  }

  public static boolean isIdeaUltimate() {
    return false;
  }

  public static boolean isIntelliJ() {
    return false;
  }

  public static boolean isJetBrainsProduct() {
    return false;
  }

  public static boolean isAqua() {
    return false;
  }
}
