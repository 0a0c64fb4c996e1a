// Stand-in for the host platform's PopupUpdateProcessor: a popup listener that the host asks to show a new element while the popup is open.
package com.intellij.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupListener;

public abstract class PopupUpdateProcessor implements JBPopupListener {
  private final Project myProject;

  protected PopupUpdateProcessor(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  public abstract void updatePopup(Object lookupItemObject);
}
