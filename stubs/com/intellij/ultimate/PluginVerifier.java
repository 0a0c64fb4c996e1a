// Stand-in for the host product's licence check of its paid plug-ins: there is no licence here, so the check always refuses.
package com.intellij.ultimate;

public final class PluginVerifier {
  private PluginVerifier() {
  }

  public static void verifyUltimatePlugin() {
    throw new IllegalStateException("No valid licence: the licence check refuses");
  }
}
