/*
 * A non-focusable Swing list that shows the items of one node. The constructor fills a
 * DefaultListModel once with the items the element manager gives for the node's identifying
 * element under the builder's current content settings. Later changes to those settings reach the
 * list only through a newly built component. The inner renderer asks the provider's element
 * manager for each item's icon, name and type, builds a new component for every cell, and draws
 * null entries as separators.
 */
package com.intellij.diagram.components;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleColoredText;

import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * The body of a UML-like node: its items (e.g. fields and methods) as the content settings show them, one a row,
 * with a separator between groups.
 */
public class DiagramNodeBodyComponent extends JList<Object> {
  private final @NotNull DiagramNode<?> myNode;
  private final @NotNull DiagramBuilder myBuilder;

  @SuppressWarnings("unchecked")
  public DiagramNodeBodyComponent(@NotNull DiagramNode<?> node, @NotNull DiagramBuilder builder) {
    // The list gets a DefaultListModel here, which is what makes the cast a few lines below hold.
    super(new DefaultListModel<>());
    myNode = node;
    myBuilder = builder;
    setFocusable(false);
    DefaultListModel<Object> model = (DefaultListModel<Object>)getModel();
    for (Object item : DiagramElementManager.getNodeItemsAccordingToCurrentContentSettings(node.getIdentifyingElement(), builder)) {
      model.addElement(item);
    }
    // The element manager is cast to take Object, so the renderer can pass it the node's element
    // and items without knowing the provider's element type.
    setCellRenderer(new ItemRenderer((DiagramElementManager<Object>)builder.getProvider().getElementManager()));
  }

  public @NotNull DiagramNode<?> getNode() {
    return myNode;
  }

  public @NotNull DiagramBuilder getBuilder() {
    return myBuilder;
  }

  /**
   * Writes an item as its icon text, name and type; a null item (the end of a group) as a separator.
   */
  private final class ItemRenderer implements ListCellRenderer<Object> {
    private final @NotNull DiagramElementManager<Object> myElementManager;

    private ItemRenderer(@NotNull DiagramElementManager<Object> elementManager) {
      myElementManager = elementManager;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object item, int index, boolean isSelected, boolean cellHasFocus) {
      // A null entry marks the end of a group and is drawn as a separator whether or not its row
      // is selected.
      if (item == null) return new JSeparator();
      Object element = myNode.getIdentifyingElement();
      SimpleColoredComponent component = new SimpleColoredComponent();
      component.setFont(list.getFont());
      component.setIcon(myElementManager.getItemIcon(element, item, myBuilder));
      // Name first, then type; each is appended only when it is non-null.
      for (SimpleColoredText text : new SimpleColoredText[]{myElementManager.getItemName(element, item, myBuilder),
        myElementManager.getItemType(element, item, myBuilder)}) {
        if (text != null) {
          // A space goes in only when text is already there: name "foo" and type "int" give "foo
          // int", and a null name gives just "int" with no leading space.
          if (component.getCharSequence(false).length() > 0) component.append(" ");
          text.appendToComponent(component);
        }
      }
      return component;
    }
  }
}
