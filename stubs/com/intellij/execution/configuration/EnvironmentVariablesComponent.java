// Stand-in for the host platform's EnvironmentVariablesComponent: a labelled field holding environment variables as "NAME=value;NAME2=value2".
package com.intellij.execution.configuration;

import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.NotNull;

public class EnvironmentVariablesComponent extends LabeledComponent<TextFieldWithBrowseButton> {
  private boolean myPassParentEnvs = true;

  public EnvironmentVariablesComponent() {
    setComponent(new TextFieldWithBrowseButton());
    setText("Environment variables:");
  }

  public @NotNull EnvironmentVariablesData getEnvData() {
    Map<String, String> envs = new LinkedHashMap<>();
    // This stub re-reads the field's text and splits it on every ';' with no escaping, so
    // "A=1;B=x;y" gives A=1 and B=x, and "y" is dropped for lacking '='; the platform keeps the
    // variables as data behind its field.
    for (String pair : getComponent().getText().split(";")) {
      int eq = pair.indexOf('=');
      if (eq > 0) envs.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
    }
    return EnvironmentVariablesData.create(envs, myPassParentEnvs);
  }

  public void setEnvData(@NotNull EnvironmentVariablesData envData) {
    myPassParentEnvs = envData.isPassParentEnvs();
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> entry : envData.getEnvs().entrySet()) {
      if (text.length() > 0) text.append(';');
      text.append(entry.getKey()).append('=').append(entry.getValue());
    }
    getComponent().setText(text.toString());
  }

  public @NotNull Map<String, String> getEnvs() {
    return getEnvData().getEnvs();
  }

  public void setEnvs(@NotNull Map<String, String> envs) {
    setEnvData(EnvironmentVariablesData.create(envs, myPassParentEnvs));
  }

  public void addChangeListener(@NotNull ChangeListener changeListener) {
    getComponent().getTextField().getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        changeListener.stateChanged(new ChangeEvent(EnvironmentVariablesComponent.this));
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        changeListener.stateChanged(new ChangeEvent(EnvironmentVariablesComponent.this));
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        changeListener.stateChanged(new ChangeEvent(EnvironmentVariablesComponent.this));
      }
    });
  }
}
