// Stand-in for the host platform's EquivalenceDescriptorBuilder: collects the parts of an equivalence descriptor.
package com.intellij.dupLocator.equivalence;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class EquivalenceDescriptorBuilder implements EquivalenceDescriptor {
  private final List<PsiElement> mySingleChildren = new ArrayList<>();
  private final List<PsiElement[]> myMultiChildren = new ArrayList<>();
  private final List<Object> myConstants = new ArrayList<>();
  private final List<PsiElement[]> myCodeBlocks = new ArrayList<>();

  public @NotNull EquivalenceDescriptorBuilder element(@Nullable PsiElement element) {
    mySingleChildren.add(element);
    return this;
  }

  /**
   * This and optionallyInPattern record a plain element, dropping the optional mark the platform
   * builder keeps.
   */
  public @NotNull EquivalenceDescriptorBuilder optionally(@Nullable PsiElement element) {
    return element(element);
  }

  public @NotNull EquivalenceDescriptorBuilder optionallyInPattern(@Nullable PsiElement element) {
    return element(element);
  }

  public @NotNull EquivalenceDescriptorBuilder children(@Nullable PsiElement element) {
    myMultiChildren.add(element == null ? PsiElement.EMPTY_ARRAY : element.getChildren());
    return this;
  }

  public @NotNull EquivalenceDescriptorBuilder childrenOptionally(@Nullable PsiElement element) {
    return children(element);
  }

  /**
   * Stored like children, without the any-order mark the platform builder keeps.
   */
  public @NotNull EquivalenceDescriptorBuilder inAnyOrder(PsiElement @NotNull [] elements) {
    myMultiChildren.add(elements);
    return this;
  }

  public @NotNull EquivalenceDescriptorBuilder constant(@Nullable Object constant) {
    myConstants.add(constant);
    return this;
  }

  public @NotNull EquivalenceDescriptorBuilder codeBlock(PsiElement @NotNull [] statements) {
    myCodeBlocks.add(statements);
    return this;
  }

  @Override
  public @NotNull List<PsiElement> getSingleChildDescriptors() {
    return mySingleChildren;
  }

  @Override
  public @NotNull List<PsiElement[]> getMultiChildDescriptors() {
    return myMultiChildren;
  }

  @Override
  public @NotNull List<Object> getConstants() {
    return myConstants;
  }

  @Override
  public @NotNull List<PsiElement[]> getCodeBlocks() {
    return myCodeBlocks;
  }
}
