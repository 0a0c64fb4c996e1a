package com.intellij.lang.javascript.refactoring;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * The choices the JavaScript refactoring dialogs remember, saved in other.xml under the name JSRefactoringSettings.
 */
@Service
@State(name = "JSRefactoringSettings", storages = @Storage("other.xml"))
public final class JSRefactoringSettings implements PersistentStateComponent<JSRefactoringSettings> {
  /** Inline: the last choice of inlining only the usage the action was invoked on. */
  public boolean INLINE_THIS = true;

  public static JSRefactoringSettings getInstance() {
    return ApplicationManager.getApplication().getService(JSRefactoringSettings.class);
  }

  @Override
  public JSRefactoringSettings getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull JSRefactoringSettings state) {
    XmlSerializerUtil.copyBean(state, this);
  }
}
