// Stand-in for the host platform's SystemInfo: facts about the operating system, from the JVM's properties.
package com.intellij.openapi.util;

import java.util.Locale;

public final class SystemInfo {
  public static final String OS_NAME = System.getProperty("os.name");
  public static final String OS_VERSION = System.getProperty("os.version").toLowerCase(Locale.ENGLISH);
  public static final String OS_ARCH = System.getProperty("os.arch");
  private static final String lowerName = OS_NAME.toLowerCase(Locale.ENGLISH);
  public static final boolean isWindows = lowerName.startsWith("windows");
  public static final boolean isMac = lowerName.startsWith("mac");
  public static final boolean isLinux = lowerName.startsWith("linux");
  public static final boolean isFreeBSD = lowerName.startsWith("freebsd");
  public static final boolean isSolaris = lowerName.startsWith("sunos");
  public static final boolean isUnix = !isWindows;
  public static final boolean isFileSystemCaseSensitive = isUnix && !isMac;
  /**
   * This is true on any Mac here, whereas the host platform also checks the OS version.
   */
  public static final boolean isMacOSLeopard = isMac;
  public static final boolean is64Bit = OS_ARCH.contains("64");

  private SystemInfo() {
  }
}
