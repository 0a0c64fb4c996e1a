package com.intellij.diagram.actions;

import com.intellij.diagram.DiagramAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.SimpleListCellRenderer;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * The diagram's "add element" action: offers the provider's candidates in a list and puts the chosen one into the
 * diagram.
 */
public abstract class DiagramAddElementAction extends DiagramAction {
  /**
   * @return the elements that can be added to the diagram.
   */
  protected abstract @NotNull List<Object> getCandidates(@NotNull DiagramBuilder builder);

  /**
   * @return the text the element is listed under.
   */
  protected abstract @Nls @NotNull String getCandidateText(@NotNull Object element);

  @Override
  public void perform(@NotNull AnActionEvent e) {
    DiagramBuilder builder = getBuilder(e);
    if (builder == null) return;
    List<Object> candidates = getCandidates(builder);
    if (candidates.isEmpty()) return;
    JBPopupFactory.getInstance()
      .createPopupChooserBuilder(candidates)
      .setTitle(getActionName())
      .setRenderer(SimpleListCellRenderer.create((label, element, index) -> label.setText(getCandidateText(element))))
      .setItemChosenCallback(element -> DiagramDefaultAddElementAction.addElements(builder, List.of(element)))
      .createPopup()
      .showInBestPositionFor(e.getDataContext());
  }
}
