// Stand-in for the host platform's PopupFactoryImpl: only its action-group popup, a list of the group's actions.
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Condition;
import com.intellij.ui.popup.list.ListPopupImpl;

public class PopupFactoryImpl {
  /** A popup listing the group's actions; numbering, mnemonics, disabled actions, preselection and place change nothing here. */
  public static class ActionGroupPopup extends ListPopupImpl {
    public ActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext, boolean showNumbers, boolean useAlphaAsNumbers,
                            boolean showDisabledActions, boolean honorActionMnemonics, Runnable disposeCallback, int maxRowCount,
                            Condition<? super AnAction> preselectActionCondition, String actionPlace) {
      super(title, actionGroup, dataContext, disposeCallback, maxRowCount);
    }
  }
}
