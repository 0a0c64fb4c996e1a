// Stand-in for the host platform's LangDataKeys: language and run data keys.
package com.intellij.openapi.actionSystem;

import com.intellij.execution.ui.RunContentDescriptor;

public class LangDataKeys extends PlatformDataKeys {
  public static final DataKey<RunContentDescriptor> RUN_CONTENT_DESCRIPTOR = DataKey.create("RUN_CONTENT_DESCRIPTOR");
}
