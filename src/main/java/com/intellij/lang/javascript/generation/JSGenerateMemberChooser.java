/*
 * Member chooser dialog for JavaScript generation actions, with optional toolbar toggles that
 * filter the list by member kind. Candidates are split into indexers, methods (named nodes whose
 * PSI element is a JSFunctionItem) and fields (all other named nodes). The shared map
 * myMembersShown holds one visibility flag per kind. Each toggle flips its flag, then rebuilds the
 * shown elements from the untouched original candidates. An optional options component is placed
 * below the tree, and the OK button follows the selection unless an empty selection is allowed.
 */
package com.intellij.lang.javascript.generation;

import com.intellij.ide.util.MemberChooser;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.ui.IconManager;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.PlatformIcons;

import icons.JavaScriptPsiIcons;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSGenerateMemberChooser extends MemberChooser<JSChooserElementNode> {
  public JSGenerateMemberChooser(@NotNull final Collection<? extends JSChooserElementNode> candidates, final boolean isAllowEmptySelection, final boolean isAllowMultiSelection, @NotNull final Project project, @Nullable JComponent optionsComponent) {
    super(isAllowEmptySelection, isAllowMultiSelection, project, false, null,null);
    resetElements(candidates.toArray(JSChooserElementNode.EMPTY_ARRAY));
    myOriginalCandidates = candidates;
    myOptionsComponent = optionsComponent;
    init();
    this.myAllowEmptySelection = isAllowEmptySelection;

    // Every kind needs an entry, because isSelected and recomputeElements unbox the map value
    // directly. All three start as true, so nothing is filtered at first.
    myMembersShown = new HashMap<>();
    myMembersShown.put(MemberKind.Field, true);
    myMembersShown.put(MemberKind.Method, true);
    myMembersShown.put(MemberKind.Indexer, true);

    // If an empty selection is not allowed, OK is re-evaluated on each tree selection change; with
    // zero selected rows it is disabled. Otherwise OK is enabled once and never changed here.
    if (!myAllowEmptySelection) {
      this.myTree.addTreeSelectionListener(new TreeSelectionListener() {
        @Override
        public void valueChanged(TreeSelectionEvent e) {
          setOKActionEnabled(myTree.getSelectionCount() > 0);
        }
      });
    } else {
      setOKActionEnabled(true);
    }

  }

  @Override
  protected void fillToolbarActions(DefaultActionGroup group) {
    super.fillToolbarActions(group);

    // indexers, methods, fields: condition is that at least two types of members should be available
    boolean hasIndexers = false;
    boolean hasMethods = false;
    boolean hasFields = false;
    for (JSChooserElementNode e: myElements) {
      if (e instanceof TypeScriptIndexerNode) {
        hasIndexers = true;
      } else if (e instanceof JSNamedElementNode) {
        final PsiElement pe = e.getPsiElement();
        if (pe instanceof JSFunctionItem) {
          hasMethods = true;
        } else {
          hasFields = true;
        }
      }
    }
    // Example: methods and fields but no indexers pass the check and add two buttons. Only methods
    // fails it, so no separator and no buttons are added.
    if (!((hasMethods && hasFields) || (hasMethods && hasIndexers) || (hasFields && hasIndexers))) return;
    
    group.addSeparator();
    if (hasMethods) group.add(new FilterMembersAction(MemberKind.Method));
    if (hasFields) group.add(new FilterMembersAction(MemberKind.Field));
    if (hasIndexers) group.add(new FilterMembersAction(MemberKind.Indexer));
  }

  @Override
  protected JComponent createCenterPanel() {
    JComponent superResult = super.createCenterPanel();
    if (myOptionsComponent == null) {
      return superResult;
    }

    if (superResult == null) {
      return myOptionsComponent;
    }
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(superResult, BorderLayout.CENTER);
    panel.add(myOptionsComponent, BorderLayout.SOUTH);
    return panel;
  }

  private final boolean myAllowEmptySelection;

  @Nullable
  private final JComponent myOptionsComponent;

  @NotNull
  private final Map<MemberKind, Boolean> myMembersShown;

  @NotNull
  private final Collection<? extends JSChooserElementNode> myOriginalCandidates;

  /**
   * toString gives the localized label that is shown in the filter button text. Its first
   * character also chooses the keyboard shortcut.
   */
  public enum MemberKind {
    Indexer, Method, Field;

    @Override
    public String toString() {
      switch (this) {
        case Indexer:
          return JavaScriptBundle.message("generate.filter.indexers");
        case Method:
          return JavaScriptBundle.message("generate.filter.methods");
        case Field:
          return JavaScriptBundle.message("generate.filter.fields");
        default:
          throw new IncompatibleClassChangeError();
      }
    }

    /**
     * The field icon is two layers: the property icon shifted right by a third of the field icon's
     * width, and the field icon shifted left by the same amount. For a width of 16 the offsets are
     * +5 and -5.
     */
    public @NotNull Icon getIcon() {
      if (this == Indexer) {
        return JavaScriptPsiIcons.Members.TypeScript_index_signature;
      } else if (this == Method) {
        return IconManager.getInstance().getPlatformIcon(PlatformIcons.Method);
      } else if (this == Field) {
        int width = IconManager.getInstance().getPlatformIcon(PlatformIcons.Field).getIconWidth();
        LayeredIcon icon = new LayeredIcon(2);
        icon.setIcon(com.intellij.util.PlatformIcons.PROPERTY_ICON, 0, width/3, 0);
        icon.setIcon(IconManager.getInstance().getPlatformIcon(PlatformIcons.Field), 1, -width/3, 0);
        return icon;
      }
      throw new IncompatibleClassChangeError();
    }
  }

  /**
   * Toolbar toggle for one member kind. Its checked state is read from and written to the outer
   * myMembersShown map, so it stays in step with recomputeElements.
   */
  private class FilterMembersAction extends ToggleAction {
    @NotNull
    private final MemberKind myKind;

    FilterMembersAction(@NotNull MemberKind kind) {
      super(
        JavaScriptBundle.message("generate.filter.button.tooltip", kind.toString()),
        JavaScriptBundle.message("generate.filter.button.description", kind.toString()),
        kind.getIcon()
      );

      myKind = kind;
      // The shortcut is Alt plus the first character of the localized label. It is registered on
      // the tree, so it works while the tree has focus.
      registerCustomShortcutSet(KeyEvent.getExtendedKeyCodeForChar(kind.toString().charAt(0)), InputEvent.ALT_MASK, myTree);
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      return myMembersShown.get(myKind);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      myMembersShown.put(myKind, state);
      resetElements(recomputeElements());
    }
  }

  /**
   * Keeps the original candidate order and drops each node whose kind is switched off. Nodes of
   * any other type are always dropped. Example: with Field off, a named node for a variable is
   * left out, while a JSFunctionItem node and an indexer stay.
   */
  private JSChooserElementNode[] recomputeElements() {
    List<JSChooserElementNode> items = new ArrayList<>(myOriginalCandidates.size());
    for (JSChooserElementNode e: myOriginalCandidates) {
      if (e instanceof TypeScriptIndexerNode) {
        if (myMembersShown.get(MemberKind.Indexer)) {
          items.add(e);
        }
      } else if (e instanceof JSNamedElementNode) {
        final PsiElement pe = e.getPsiElement();
        if (pe instanceof JSFunctionItem) {
          if (myMembersShown.get(MemberKind.Method)) {
            items.add(e);
          }
        } else {
          if (myMembersShown.get(MemberKind.Field)) {
            items.add(e);
          }
        }
      }
    }
    return items.toArray(JSChooserElementNode.EMPTY_ARRAY);
  }
}
