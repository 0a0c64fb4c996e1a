package com.intellij.lang.javascript.editor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;
import org.jetbrains.annotations.NotNull;

/**
 * JavaScript smart-keys options, saved in editor.xml under the name JSEditorOptions.
 */
@State(name = "JSEditorOptions", storages = @Storage("editor.xml"))
public final class JSEditorOptions implements PersistentStateComponent<JSEditorOptions> {
  /** Copying from a JSDoc comment drops the leading stars; pasting into one adds them. */
  public boolean ESCAPE_DOC_ON_COPY_PASTE = true;
  /** Typing `${` in a quoted string turns it into a template string. */
  public boolean AUTOMATICALLY_REPLACE_WITH_TEMPLATE_STRING_ON_TYPING = true;
  /** HTML pasted into JSX is converted to JSX. */
  public boolean CONVERT_HTML_TO_JSX = true;

  public static @NotNull JSEditorOptions getInstance() {
    return ApplicationManager.getApplication().getService(JSEditorOptions.class);
  }

  @Override
  public @NotNull JSEditorOptions getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull JSEditorOptions state) {
    XmlSerializerUtil.copyBean(state, this);
  }
}
