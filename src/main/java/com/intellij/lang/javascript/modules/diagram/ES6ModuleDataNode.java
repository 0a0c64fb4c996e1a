/*
 * Represents one module node in a dependency diagram. A node is either backed by a smart pointer
 * to a file, whose name becomes the node name, or identified only by a name with no file. Imports
 * are recorded through dependsOn, which groups ImportedData values under the source element that
 * declares them. The in-scope flag starts false and can only be switched on.
 */
package com.intellij.lang.javascript.modules.diagram;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.containers.MultiMap;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ES6ModuleDataNode {

  @Nullable
  private final SmartPsiElementPointer<PsiFile> myFilePointer;

  @Nls
  @NotNull
  private String myName;

  @NotNull
  private final MultiMap<SmartPsiElementPointer<PsiElement>, ImportedData> myDependsMap;

  private boolean myInScope;

  ES6ModuleDataNode(@NotNull SmartPsiElementPointer<PsiFile> filePointer) {
    myFilePointer = filePointer;
    // If the pointer no longer resolves to a file, the name falls back to an empty string.
    myName = filePointer.getContainingFile() != null ? filePointer.getContainingFile().getName() : "";
    myDependsMap = new MultiMap<>();
  }

  ES6ModuleDataNode(@Nls @NotNull String name) {
    // Nodes built from a name alone report a null file pointer.
    myFilePointer = null;
    myName = name;
    myDependsMap = new MultiMap<>();
  }

  public void dependsOn(@NotNull SmartPsiElementPointer<PsiElement> source, @NotNull ImportedData target) {
    // MultiMap keeps every value added, so repeated calls with the same source collect several
    // targets under it.
    myDependsMap.putValue(source, target);
  }

  @Nullable
  public SmartPsiElementPointer<PsiFile> getFilePointer() {
    return myFilePointer;
  }

  @NotNull
  public MultiMap<SmartPsiElementPointer<PsiElement>, ImportedData> getDependsMap() {
    // The field itself is returned, so callers that modify the map change this node's
    // dependencies.
    return myDependsMap;
  }

  public boolean isInScope() {
    return myInScope;
  }

  /**
   * No method clears the flag once it is set.
   */
  public void inScope() {
    myInScope = true;
  }

  @Nls
  @NotNull
  public String getName() {
    return myName;
  }

  public void setName(@Nls @NotNull String name) {
    myName = name;
  }
}
