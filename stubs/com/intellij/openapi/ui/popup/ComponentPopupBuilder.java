// Stand-in for the host platform's ComponentPopupBuilder: sets up a popup around a component.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.util.Computable;

import org.jetbrains.annotations.Nls;

public interface ComponentPopupBuilder {
  ComponentPopupBuilder setTitle(@Nls String title);

  ComponentPopupBuilder setTitleIcon(ActiveIcon icon);

  ComponentPopupBuilder setResizable(boolean resizable);

  ComponentPopupBuilder setMovable(boolean movable);

  ComponentPopupBuilder setFocusable(boolean focusable);

  ComponentPopupBuilder setRequestFocus(boolean requestFocus);

  ComponentPopupBuilder setMayBeParent(boolean mayBeParent);

  ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean cancel);

  ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel);

  ComponentPopupBuilder setCancelCallback(Computable<Boolean> callback);

  ComponentPopupBuilder addListener(JBPopupListener listener);

  ComponentPopupBuilder addUserData(Object object);

  /** The project the popup belongs to; a plain popup ignores it. */
  default ComponentPopupBuilder setProject(com.intellij.openapi.project.Project project) {
    return this;
  }

  JBPopup createPopup();
}
