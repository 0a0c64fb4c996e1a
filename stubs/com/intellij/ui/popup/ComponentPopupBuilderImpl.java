// Stand-in for the host platform's ComponentPopupBuilderImpl: builds a plain popup around a component.
package com.intellij.ui.popup;

import com.intellij.openapi.ui.popup.ActiveIcon;
import com.intellij.openapi.ui.popup.ComponentPopupBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.util.Computable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class ComponentPopupBuilderImpl implements ComponentPopupBuilder {
  private final JComponent myComponent;
  /**
   * Kept but never used: the built popup asks no component for focus, unlike the platform builder.
   */
  private final JComponent myPreferredFocusedComponent;
  private final List<JBPopupListener> myListeners = new ArrayList<>();
  private final List<Object> myUserData = new ArrayList<>();
  private String myTitle;
  private Computable<Boolean> myCancelCallback;

  public ComponentPopupBuilderImpl(JComponent component, JComponent preferredFocusedComponent) {
    myComponent = component;
    myPreferredFocusedComponent = preferredFocusedComponent;
  }

  @Override
  public ComponentPopupBuilder setTitle(String title) {
    myTitle = title;
    return this;
  }

  @Override
  public ComponentPopupBuilder setTitleIcon(ActiveIcon icon) {
    return this;
  }

  @Override
  public ComponentPopupBuilder setResizable(boolean resizable) {
    return this;
  }

  @Override
  public ComponentPopupBuilder setMovable(boolean movable) {
    return this;
  }

  @Override
  public ComponentPopupBuilder setFocusable(boolean focusable) {
    return this;
  }

  @Override
  public ComponentPopupBuilder setRequestFocus(boolean requestFocus) {
    return this;
  }

  @Override
  public ComponentPopupBuilder setMayBeParent(boolean mayBeParent) {
    return this;
  }

  @Override
  public ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean cancel) {
    return this;
  }

  @Override
  public ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel) {
    return this;
  }

  @Override
  public ComponentPopupBuilder setCancelCallback(Computable<Boolean> callback) {
    myCancelCallback = callback;
    return this;
  }

  @Override
  public ComponentPopupBuilder addListener(JBPopupListener listener) {
    myListeners.add(listener);
    return this;
  }

  @Override
  public ComponentPopupBuilder addUserData(Object object) {
    myUserData.add(object);
    return this;
  }

  @Override
  public JBPopup createPopup() {
    return new AbstractPopup(myComponent, myTitle, myListeners, myUserData, myCancelCallback);
  }
}
