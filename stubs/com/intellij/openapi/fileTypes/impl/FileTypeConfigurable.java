// Stand-in for the host platform's FileTypeConfigurable: the file types settings page; here an empty page with nothing to apply.
package com.intellij.openapi.fileTypes.impl;

import com.intellij.openapi.options.Configurable;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class FileTypeConfigurable implements Configurable {
  @Override
  public String getDisplayName() {
    return "File Types";
  }

  @Override
  public JComponent createComponent() {
    return new JPanel();
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public void apply() {
  }
}
