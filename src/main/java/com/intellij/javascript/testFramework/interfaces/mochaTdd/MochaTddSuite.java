package com.intellij.javascript.testFramework.interfaces.mochaTdd;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A suite: a suite(...) call or a TypeScript class decorated with @suite, with the suites and tests declared in it, in order.
 */
public class MochaTddSuite extends AbstractMochaTddElement {
  private List<AbstractMochaTddElement> myChildren = List.of();

  public MochaTddSuite(@NotNull String name, @NotNull PsiElement enclosingPsiElement, @Nullable MochaTddSuite parent) {
    super(enclosingPsiElement, name, parent);
  }

  /**
   * Keeps a copy: the builder passes a view of its working list, which it trims afterwards.
   */
  public void setChildren(@NotNull List<AbstractMochaTddElement> children) {
    myChildren = List.copyOf(children);
  }

  @Override
  public @NotNull List<AbstractMochaTddElement> getChildren() {
    return myChildren;
  }

  /**
   * The tests of this suite and of its child suites, in order.
   */
  public void forEachTest(@NotNull Consumer<MochaTddTest> testConsumer) {
    for (AbstractMochaTddElement child : myChildren) {
      if (child instanceof MochaTddSuite) {
        ((MochaTddSuite)child).forEachTest(testConsumer);
      }
      else {
        testConsumer.accept((MochaTddTest)child);
      }
    }
  }

  /**
   * The first child suite with the name, or null.
   */
  public @Nullable MochaTddSuite findSuiteByName(@NotNull String name) {
    for (AbstractMochaTddElement child : myChildren) {
      if (child instanceof MochaTddSuite && child.getName().equals(name)) return (MochaTddSuite)child;
    }
    return null;
  }

  /**
   * The first test of this suite (not of its child suites) with the name, or null.
   */
  public @Nullable MochaTddTest findTestByName(@NotNull String name) {
    for (AbstractMochaTddElement child : myChildren) {
      if (child instanceof MochaTddTest && child.getName().equals(name)) return (MochaTddTest)child;
    }
    return null;
  }

  /**
   * The innermost suite or test whose element contains the range: this suite when none of its children does; null when
   * the suite's own element doesn't contain it.
   */
  public @Nullable AbstractMochaTddElement findDeepestElementContainingRange(@NotNull TextRange range) {
    if (!getEnclosingPsiElement().getTextRange().contains(range)) return null;
    for (AbstractMochaTddElement child : myChildren) {
      if (child instanceof MochaTddSuite) {
        AbstractMochaTddElement result = ((MochaTddSuite)child).findDeepestElementContainingRange(range);
        if (result != null) return result;
      }
      else if (child.getEnclosingPsiElement().getTextRange().contains(range)) {
        return child;
      }
    }
    return this;
  }
}
