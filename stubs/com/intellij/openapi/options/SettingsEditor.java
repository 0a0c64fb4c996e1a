// Stand-in for the host platform's SettingsEditor: a form that is reset from a settings object and applied back to it.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the editor component lazily, before any reset or apply; dispose only calls disposeEditor.
 */
public abstract class SettingsEditor<Settings> implements Disposable {
  private JComponent myEditorComponent;
  private final List<SettingsEditorListener<Settings>> myListeners = new ArrayList<>();

  protected abstract void resetEditorFrom(@NotNull Settings s);

  protected abstract void applyEditorTo(@NotNull Settings s) throws ConfigurationException;

  protected abstract @NotNull JComponent createEditor();

  public final void resetFrom(@NotNull Settings s) {
    getComponent();
    resetEditorFrom(s);
  }

  public final void applyTo(@NotNull Settings s) throws ConfigurationException {
    getComponent();
    applyEditorTo(s);
  }

  public final @NotNull JComponent getComponent() {
    if (myEditorComponent == null) myEditorComponent = createEditor();
    return myEditorComponent;
  }

  public void addSettingsEditorListener(@NotNull SettingsEditorListener<Settings> listener) {
    myListeners.add(listener);
  }


  protected void fireEditorStateChanged() {
    for (SettingsEditorListener<Settings> listener : new ArrayList<>(myListeners)) listener.stateChanged(this);
  }

  protected void disposeEditor() {
  }

  @Override
  public final void dispose() {
    disposeEditor();
  }
}
