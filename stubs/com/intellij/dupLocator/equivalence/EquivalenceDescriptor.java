// Stand-in for the host platform's EquivalenceDescriptor: the parts of an element that the duplicate finder compares.
package com.intellij.dupLocator.equivalence;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface EquivalenceDescriptor {
  /** Children compared one to one, in order (a null child stands for one that is absent). */
  @NotNull List<PsiElement> getSingleChildDescriptors();

  /** Groups of children compared as groups (in order, or in any order where given so). */
  @NotNull List<PsiElement[]> getMultiChildDescriptors();

  /** Values that must be equal. */
  @NotNull List<Object> getConstants();

  /** Statement lists compared as code blocks. */
  @NotNull List<PsiElement[]> getCodeBlocks();
}
