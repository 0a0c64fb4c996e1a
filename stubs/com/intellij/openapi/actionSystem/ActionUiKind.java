// Stand-in for the host platform's ActionUiKind: where an action is shown (toolbar, menu, none).
package com.intellij.openapi.actionSystem;

public interface ActionUiKind {
  ActionUiKind NONE = new ActionUiKind() {
  };
  ActionUiKind TOOLBAR = new ActionUiKind() {
  };
  ActionUiKind MAIN_MENU = new ActionUiKind() {
  };
  ActionUiKind POPUP = new ActionUiKind() {
  };
}
