// Stand-in for the host platform's PluginManagerCore: the plug-ins run from the build here, never from an IDE source tree.
package com.intellij.ide.plugins;

public final class PluginManagerCore {
  private PluginManagerCore() {
  }

  /** Every plug-in runs from the build's class path here, so a known id gets a descriptor over that class loader. */
  public static @org.jetbrains.annotations.Nullable IdeaPluginDescriptor getPlugin(@org.jetbrains.annotations.Nullable com.intellij.openapi.extensions.PluginId id) {
    if (id == null) return null;
    return new IdeaPluginDescriptor() {
      @Override
      public @org.jetbrains.annotations.NotNull com.intellij.openapi.extensions.PluginId getPluginId() {
        return id;
      }

      @Override
      public String getName() {
        return id.getIdString();
      }

      @Override
      public String getVersion() {
        return null;
      }
    };
  }

  public static boolean isRunningFromSources() {
    return false;
  }

  /** Set by a test run; the stand-in application never sets it. */
  public static boolean isUnitTestMode = false;
}
