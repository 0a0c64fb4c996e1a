// Stand-in for the host platform's LangDataKeys: language and run data keys.
package com.intellij.openapi.actionSystem;

import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.module.Module;

public class LangDataKeys extends PlatformDataKeys {
  public static final DataKey<com.intellij.lang.Language[]> CONTEXT_LANGUAGES = DataKey.create("context.Languages");
  public static final DataKey<com.intellij.ide.IdeView> IDE_VIEW = DataKey.create("IDEView");
  public static final DataKey<com.intellij.execution.configurations.RunProfile> RUN_PROFILE = DataKey.create("runProfile");
  public static final DataKey<RunContentDescriptor> RUN_CONTENT_DESCRIPTOR = DataKey.create("RUN_CONTENT_DESCRIPTOR");
  public static final DataKey<com.intellij.openapi.roots.libraries.Library> LIBRARY = DataKey.create("project.model.library");
  public static final DataKey<Module> MODULE_CONTEXT = DataKey.create("context.Module");
  public static final DataKey<Module[]> MODULE_CONTEXT_ARRAY = DataKey.create("context.Module.Array");
}
