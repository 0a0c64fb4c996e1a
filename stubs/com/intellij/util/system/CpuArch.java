// Stand-in for the host platform's CpuArch: the processor architecture the JVM runs on.
package com.intellij.util.system;

import java.util.Locale;

public final class CpuArch {
  private CpuArch() {
  }

  public static boolean isIntel32() {
    String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
    return arch.equals("x86") || arch.equals("i386") || arch.equals("i486") || arch.equals("i586") || arch.equals("i686");
  }

  public static boolean isArm64() {
    String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
    return arch.equals("aarch64") || arch.equals("arm64");
  }
}
