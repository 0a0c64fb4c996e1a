// Stand-in for the host platform's PlatformDataKeys: more keys of a DataContext.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.Disposable;

public class PlatformDataKeys extends PlatformCoreDataKeys {
  public static final DataKey<Disposable> UI_DISPOSABLE = DataKey.create("ui.disposable");
  public static final DataKey<Object> COPY_PROVIDER = DataKey.create("copyProvider");
  public static final DataKey<com.intellij.ide.DeleteProvider> DELETE_ELEMENT_PROVIDER = DataKey.create("deleteElementProvider");
}
