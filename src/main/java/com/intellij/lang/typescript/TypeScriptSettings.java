/*
 * Holds project-level TypeScript options that the platform persists under the "TypeScriptSettings"
 * component in typescript-settings.xml. The platform stores the object returned by getState, and
 * loadState swaps in a whole loaded object; the accessors read and write its fields. Both flags
 * default to true.
 */
package com.intellij.lang.typescript;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
  name = "TypeScriptSettings",
  storages = @Storage("typescript-settings.xml")
)
public final class TypeScriptSettings implements PersistentStateComponent<TypeScriptSettings.TypeScriptSettingsState> {
  @Nullable
  public static TypeScriptSettings getSettings(Project project) {
    // Marked nullable, so callers must handle a project that returns no service instance.
    return project.getService(TypeScriptSettings.class);
  }

  /**
   * The platform's XML serializer saves the public fields, so a field's name is its key in the
   * stored file.
   */
  static final class TypeScriptSettingsState {
    public boolean isCheckReferencePath = true;
    public boolean isAutoIncludeConfigPaths = true;
  }

  private TypeScriptSettingsState myState = new TypeScriptSettingsState();

  @Nullable
  @Override
  public TypeScriptSettingsState getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull TypeScriptSettingsState state) {
    // The loaded object replaces the current one and is not copied, so later setter calls change
    // the loaded instance.
    myState = state;
  }

  public boolean isCheckReferencePaths() {
    return myState.isCheckReferencePath;
  }

  public void setAutoIncludeConfigPaths(boolean b) {
    myState.isAutoIncludeConfigPaths = b;
  }

  public boolean isAutoIncludeConfigPaths() {
    return myState.isAutoIncludeConfigPaths;
  }
}
