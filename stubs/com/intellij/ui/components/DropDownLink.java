// Stand-in for the host platform's DropDownLink: a link that opens a popup under itself when clicked.
package com.intellij.ui.components;

import com.intellij.openapi.ui.popup.JBPopup;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;

public class DropDownLink<T> extends ActionLink {
  public DropDownLink(@NotNull String text, @NotNull Function1<? super DropDownLink<T>, ? extends JBPopup> popupBuilder) {
    super(text, event -> Unit.INSTANCE);
    addActionListener(event -> popupBuilder.invoke(this).showUnderneathOf(this));
  }

  public @NotNull DropDownLink<T> withMnemonic(int mnemonic) {
    setMnemonic(mnemonic);
    return this;
  }
}
