// Stand-in for the host platform's IdeRootPane: the root pane of an IDE frame (the source of events started from its menus).
package com.intellij.openapi.wm.impl;

import javax.swing.JRootPane;

public class IdeRootPane extends JRootPane {
}
