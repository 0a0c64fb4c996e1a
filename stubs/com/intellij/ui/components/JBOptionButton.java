// Stand-in for the host platform's JBOptionButton: a button for a main action with more actions to choose from.
package com.intellij.ui.components;

import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Action;
import javax.swing.JButton;
import java.util.ArrayList;
import java.util.List;

public class JBOptionButton extends JButton {
  private List<AnAction> myOptions = new ArrayList<>();

  public JBOptionButton(@Nullable Action action, Action @Nullable [] options) {
    if (action != null) setAction(action);
  }

  public List<AnAction> getOptions() {
    return myOptions;
  }

  public void setOptions(List<AnAction> options) {
    myOptions = options == null ? new ArrayList<>() : new ArrayList<>(options);
  }
}
