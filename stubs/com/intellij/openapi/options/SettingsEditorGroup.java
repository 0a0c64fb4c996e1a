// Stand-in for the host platform's SettingsEditorGroup: named settings editors shown as tabs of one editor.
package com.intellij.openapi.options;

import com.intellij.openapi.util.Pair;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class SettingsEditorGroup<T> {
  private final List<Pair<String, SettingsEditor<T>>> myEditors = new ArrayList<>();

  public void addEditor(@NotNull String name, SettingsEditor<T> editor) {
    myEditors.add(Pair.create(name, editor));
  }

  public @NotNull List<Pair<String, SettingsEditor<T>>> getEditors() {
    return myEditors;
  }
}
