// Stand-in for the host platform's UserActivityWatcher: tells listeners when the user edits any text field, button or combo box inside a component, including ones added later.
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserActivityWatcher {
  private final List<Runnable> myListeners = new CopyOnWriteArrayList<>();
  private final Map<Component, List<Runnable>> myUnregisterActions = new IdentityHashMap<>();

  public void addUserActivityListener(@NotNull Runnable listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  public void addUserActivityListener(@NotNull Runnable listener) {
    myListeners.add(listener);
  }

  /**
   * Only text components, buttons and combo boxes get listeners here; a
   * UserActivityProviderComponent gets none, while the platform watcher listens to its change
   * events.
   */
  public void register(@NotNull Component component) {
    List<Runnable> unregisterActions = myUnregisterActions.computeIfAbsent(component, c -> new ArrayList<>());
    if (component instanceof JTextComponent text) {
      DocumentListener listener = new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
          fireUIChanged();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          fireUIChanged();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          fireUIChanged();
        }
      };
      text.getDocument().addDocumentListener(listener);
      unregisterActions.add(() -> text.getDocument().removeDocumentListener(listener));
    }
    else if (component instanceof AbstractButton button) {
      ActionListener listener = e -> fireUIChanged();
      button.addActionListener(listener);
      unregisterActions.add(() -> button.removeActionListener(listener));
    }
    else if (component instanceof JComboBox<?> comboBox) {
      ItemListener listener = e -> fireUIChanged();
      comboBox.addItemListener(listener);
      unregisterActions.add(() -> comboBox.removeItemListener(listener));
    }
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) register(child);
      // Only additions are followed: a child taken out of the container keeps its listeners until
      // unregister is called, while the platform watcher drops them when the child is removed.
      ContainerAdapter listener = new ContainerAdapter() {
        @Override
        public void componentAdded(ContainerEvent e) {
          register(e.getChild());
        }
      };
      container.addContainerListener(listener);
      unregisterActions.add(() -> container.removeContainerListener(listener));
    }
  }

  /** Removes the listeners that register added to the component and its children. */
  public void unregister(@NotNull Component component) {
    List<Runnable> unregisterActions = myUnregisterActions.remove(component);
    if (unregisterActions != null) unregisterActions.forEach(Runnable::run);
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) unregister(child);
    }
  }

  protected void fireUIChanged() {
    for (Runnable listener : myListeners) listener.run();
  }
}
