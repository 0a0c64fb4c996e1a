// Stand-in for the host platform's ScopeDescriptor: one entry of a scope chooser, a scope with its name.
package com.intellij.ide.util.scopeChooser;

import com.intellij.psi.search.SearchScope;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class ScopeDescriptor {
  private final SearchScope myScope;
  private final String myDisplayName;

  public ScopeDescriptor(@Nullable SearchScope scope) {
    this(scope, null);
  }

  ScopeDescriptor(@Nullable SearchScope scope, @Nullable String displayName) {
    myScope = scope;
    myDisplayName = displayName;
  }

  public @Nullable String getDisplayName() {
    return myDisplayName;
  }

  public @Nullable Icon getIcon() {
    return null;
  }

  public @Nullable SearchScope getScope() {
    return myScope;
  }

  @Override
  public String toString() {
    return getDisplayName();
  }
}
