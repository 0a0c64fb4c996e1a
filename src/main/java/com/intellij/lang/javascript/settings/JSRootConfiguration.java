package com.intellij.lang.javascript.settings;

import com.intellij.lang.javascript.dialects.JSLanguageLevel;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's JavaScript language level. The stored id is kept as written, so an id from older settings still
 * reads through JSLanguageLevel.ofId; no stored id means the default level.
 */
@State(name = "JavaScriptSettings", storages = @Storage("misc.xml"))
public final class JSRootConfiguration implements PersistentStateComponent<JSRootConfiguration.State> {
  public static final class State {
    public String languageLevel;
  }

  private final Project myProject;
  private State myState = new State();

  public JSRootConfiguration(@NotNull Project project) {
    myProject = project;
  }

  public static JSRootConfiguration getInstance(@NotNull Project project) {
    return project.getService(JSRootConfiguration.class);
  }

  @Override
  public @NotNull State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    myState = state;
  }

  public @NotNull JSLanguageLevel getLanguageLevel() {
    return JSLanguageLevel.ofId(myState.languageLevel);
  }

  public @Nullable String getStoredLanguageLevel() {
    return myState.languageLevel;
  }

  /**
   * Stores the level and drops the PSI caches, so files read their dialect anew.
   */
  public void storeLanguageLevelAndUpdateCaches(@NotNull JSLanguageLevel level) {
    myState.languageLevel = level.getId();
    PsiManager.getInstance(myProject).dropPsiCaches();
  }
}
