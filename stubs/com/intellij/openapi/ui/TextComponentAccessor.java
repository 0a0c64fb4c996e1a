// Stand-in for the host platform's TextComponentAccessor: reads and writes the text of a component.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JTextField;

public interface TextComponentAccessor<T> {
  /** The whole text of a text field. */
  TextComponentAccessor<JTextField> TEXT_FIELD_WHOLE_TEXT = new TextComponentAccessor<>() {
    @Override
    public @NotNull String getText(@NotNull JTextField component) {
      return component.getText();
    }

    @Override
    public void setText(@NotNull JTextField component, @NotNull String text) {
      component.setText(text);
    }
  };

  @NotNull String getText(@NotNull T component);

  void setText(@NotNull T component, @NotNull String text);
}
