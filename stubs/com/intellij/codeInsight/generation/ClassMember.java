// Stand-in for the host platform's ClassMember: a member chooser entry that the chooser groups under its parent (its class).
package com.intellij.codeInsight.generation;

import org.jetbrains.annotations.Nullable;

public interface ClassMember extends MemberChooserObject {
  @Nullable MemberChooserObject getParentNodeDelegate();
}
