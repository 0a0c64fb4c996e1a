// Stand-in for the host platform's JBPasswordField: a Swing password field.
package com.intellij.ui.components;

import javax.swing.JPasswordField;

public class JBPasswordField extends JPasswordField {
}
