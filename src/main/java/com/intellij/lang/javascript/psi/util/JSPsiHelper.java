package com.intellij.lang.javascript.psi.util;

/**
 * PSI questions whose answers depend on the dialect; each dialect's handlers factory gives its own helper
 * (JSDialectSpecificHandlersFactory.getPsiHelper). Plain JavaScript uses INSTANCE.
 */
public class JSPsiHelper {
  public static final JSPsiHelper INSTANCE = new JSPsiHelper();

  protected JSPsiHelper() {
  }
}
