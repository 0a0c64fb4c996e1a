// Stand-in for the host platform's PopupAction: marks actions that show a popup.
package com.intellij.openapi.actionSystem;

public interface PopupAction {
}
