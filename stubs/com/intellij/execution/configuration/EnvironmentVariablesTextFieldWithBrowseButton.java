// Stand-in for the host platform's EnvironmentVariablesTextFieldWithBrowseButton: a field holding environment variables as "NAME=value;NAME2=value2".
package com.intellij.execution.configuration;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * No action is added to the browse button in this stub, unlike the platform class, whose button
 * opens a dialog for editing the variables.
 */
public class EnvironmentVariablesTextFieldWithBrowseButton extends TextFieldWithBrowseButton {
  private boolean myPassParentEnvs = true;

  public @NotNull EnvironmentVariablesData getData() {
    Map<String, String> envs = new LinkedHashMap<>();
    for (String pair : getText().split(";")) {
      int eq = pair.indexOf('=');
      if (eq > 0) envs.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
    }
    return EnvironmentVariablesData.create(envs, myPassParentEnvs);
  }

  public void setData(@NotNull EnvironmentVariablesData data) {
    myPassParentEnvs = data.isPassParentEnvs();
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> entry : data.getEnvs().entrySet()) {
      if (text.length() > 0) text.append(';');
      text.append(entry.getKey()).append('=').append(entry.getValue());
    }
    setText(text.toString());
  }

  public @NotNull Map<String, String> getEnvs() {
    return getData().getEnvs();
  }

  /** Told of each change of the variables. */
  public void addChangeListener(@NotNull javax.swing.event.ChangeListener listener) {
    getTextField().getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      @Override
      public void insertUpdate(javax.swing.event.DocumentEvent e) {
        listener.stateChanged(new javax.swing.event.ChangeEvent(EnvironmentVariablesTextFieldWithBrowseButton.this));
      }

      @Override
      public void removeUpdate(javax.swing.event.DocumentEvent e) {
        listener.stateChanged(new javax.swing.event.ChangeEvent(EnvironmentVariablesTextFieldWithBrowseButton.this));
      }

      @Override
      public void changedUpdate(javax.swing.event.DocumentEvent e) {
        listener.stateChanged(new javax.swing.event.ChangeEvent(EnvironmentVariablesTextFieldWithBrowseButton.this));
      }
    });
  }
}
