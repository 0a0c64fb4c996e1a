// Stand-in for the host platform's SystemInfoRt: facts about the running operating system.
package com.intellij.openapi.util;

public final class SystemInfoRt {
  public static final boolean isWindows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
  public static final boolean isMac = System.getProperty("os.name", "").toLowerCase().startsWith("mac");
  public static final boolean isFileSystemCaseSensitive = !isWindows && !isMac;

  private SystemInfoRt() {
  }
}
