/*
 * Turns a JSMethodToImplement into an entry for the member chooser, with an icon picked from the
 * method's kind. A getter or setter gets the property icon, merged with a read-access or
 * write-access marker. Any other method keeps the plain method icon. The base class name and
 * abstract flag are stored so each entry can report a parent node for its base type.
 */
package com.intellij.lang.javascript.generation;

import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.lang.javascript.highlighting.JSMethodToImplement;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.ui.IconManager;
import com.intellij.ui.PlatformIcons;

import javax.swing.Icon;

public class JSDocBasedElementNode extends JSChooserElementNode {
  @NlsSafe
  private final String myParentTypeName;
  private final boolean myIsAbstract;

  /**
   * A getter is checked first, so the setter branch is reached only for non-getters. accessIcon
   * stays null for ordinary methods, which skips the merge.
   */
  private static Icon getIcon(JSMethodToImplement jsMethodToImplement) {
    Icon icon = IconManager.getInstance().getPlatformIcon(PlatformIcons.Method);
    Icon accessIcon = null;

    if (jsMethodToImplement.isGetAccessor()) {
      icon = com.intellij.util.PlatformIcons.PROPERTY_ICON;
      accessIcon = com.intellij.util.PlatformIcons.VARIABLE_READ_ACCESS;
    }
    else if (jsMethodToImplement.isSetAccessor()) {
      icon = com.intellij.util.PlatformIcons.PROPERTY_ICON;
      accessIcon = com.intellij.util.PlatformIcons.VARIABLE_WRITE_ACCESS;
    }

    if (accessIcon != null) {
      icon = mergeWithAccessIcon(icon, accessIcon);
    }

    return icon;
  }
  
  public JSDocBasedElementNode(JSMethodToImplement jsMethodToImplement) {
    super(jsMethodToImplement.getElement(), jsMethodToImplement.getName(), getIcon(jsMethodToImplement));

    this.myParentTypeName = jsMethodToImplement.getBaseClassName();
    this.myIsAbstract = jsMethodToImplement.isAbstractMethod();
  }

  /**
   * A new parent object is built on every call; identity between calls comes from
   * JSDocBasedParentElementNode's equals, not from reuse.
   */
  @Override
  public MemberChooserObject getParentNodeDelegate() {
    return new JSDocBasedParentElementNode(myParentTypeName, myIsAbstract);
  }
}
