// Stand-in for the host platform's PopupHandler: shows an action group as a plain Swing context menu of a component.
package com.intellij.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * invokePopup does nothing here unless overridden, where the platform declares it abstract.
 */
public abstract class PopupHandler extends MouseAdapter {
  /** Shows the popup at the point of the component; called on the platform's popup trigger. */
  public void invokePopup(java.awt.Component comp, int x, int y) {
  }

  @Override
  public void mousePressed(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }

  public static @NotNull MouseAdapter installPopupMenu(@NotNull JComponent component, @NotNull ActionGroup group, @NotNull String place) {
    MouseAdapter handler = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        showIfPopup(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        showIfPopup(e);
      }

      private void showIfPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) return;
        DataContext dataContext = DataManager.getInstance().getDataContext(component);
        JPopupMenu menu = new JPopupMenu();
        // Only the group's direct children become plain items, using the template text with no
        // update, so nested groups, separators and disabled states show unlike the platform's
        // popup.
        for (AnAction action : group.getChildren(null)) {
          JMenuItem item = new JMenuItem(action.getTemplatePresentation().getText());
          item.addActionListener(event -> action.actionPerformed(AnActionEvent.createFromDataContext(place, null, dataContext)));
          menu.add(item);
        }
        menu.show(e.getComponent(), e.getX(), e.getY());
      }
    };
    component.addMouseListener(handler);
    return handler;
  }
}
