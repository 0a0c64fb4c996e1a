// Stand-in for the host platform's DialogWrapperDialog: the window a DialogWrapper shows.
package com.intellij.openapi.ui;

public interface DialogWrapperDialog {
}
