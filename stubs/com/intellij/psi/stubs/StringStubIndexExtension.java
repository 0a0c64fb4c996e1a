// Stand-in for the host platform's StringStubIndexExtension: a stub index keyed by strings, registered under stubIndex.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class StringStubIndexExtension<Psi extends PsiElement> {
  public abstract @NotNull StubIndexKey<String, Psi> getKey();

  /** The version of the stored index; an index whose version changes is built again. */
  public int getVersion() {
    return 0;
  }
}
