// Stand-in for the host platform's IdeFocusManager: moves keyboard focus to a component.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.awt.Component;

public class IdeFocusManager {
  private static final IdeFocusManager INSTANCE = new IdeFocusManager();

  public static IdeFocusManager getInstance(Project project) {
    return INSTANCE;
  }

  public static IdeFocusManager getGlobalInstance() {
    return INSTANCE;
  }

  /** The component that has the keyboard focus, or null. */
  public Component getFocusOwner() {
    return java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
  }

  public void requestFocus(Component component, boolean forced) {
    component.requestFocusInWindow();
  }

  public com.intellij.openapi.util.ActionCallback requestFocusInProject(Component component, Project project) {
    component.requestFocusInWindow();
    return com.intellij.openapi.util.ActionCallback.DONE;
  }

  /**
   * Runs the runnable once no focus change is pending; the stand-in has none queued, so it runs at once.
   */
  public void doWhenFocusSettlesDown(Runnable runnable) {
    runnable.run();
  }
}
