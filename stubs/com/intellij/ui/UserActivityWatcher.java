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
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserActivityWatcher {
  private final List<Runnable> myListeners = new CopyOnWriteArrayList<>();

  public void addUserActivityListener(@NotNull Runnable listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  public void addUserActivityListener(@NotNull Runnable listener) {
    myListeners.add(listener);
  }

  public void register(@NotNull Component component) {
    if (component instanceof JTextComponent text) {
      text.getDocument().addDocumentListener(new DocumentListener() {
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
      });
    }
    else if (component instanceof AbstractButton button) {
      button.addActionListener(e -> fireUIChanged());
    }
    else if (component instanceof JComboBox<?> comboBox) {
      comboBox.addItemListener(e -> fireUIChanged());
    }
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) register(child);
      container.addContainerListener(new ContainerAdapter() {
        @Override
        public void componentAdded(ContainerEvent e) {
          register(e.getChild());
        }
      });
    }
  }

  protected void fireUIChanged() {
    for (Runnable listener : myListeners) listener.run();
  }
}
