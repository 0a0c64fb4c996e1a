// Stand-in for the host platform's MemberChooserObject: an entry of the member chooser's tree (a member or the class that groups members).
package com.intellij.codeInsight.generation;

public interface MemberChooserObject {
  String getText();
}
