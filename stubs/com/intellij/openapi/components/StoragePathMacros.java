// Stand-in for the host platform's StoragePathMacros: the names of the files component state is stored in.
package com.intellij.openapi.components;

public final class StoragePathMacros {
  public static final String WORKSPACE_FILE = "$WORKSPACE_FILE$";
  public static final String PRODUCT_WORKSPACE_FILE = "$PRODUCT_WORKSPACE_FILE$";
  public static final String CACHE_FILE = "$CACHE_FILE$";
  public static final String NON_ROAMABLE_FILE = "other.xml";
  public static final String MODULE_FILE = "$MODULE_FILE$";

  private StoragePathMacros() {
  }
}
