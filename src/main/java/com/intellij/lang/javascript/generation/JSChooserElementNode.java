package com.intellij.lang.javascript.generation;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.MemberChooserObject;
import com.intellij.codeInsight.generation.MemberChooserObjectBase;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A member that the Generate actions offer in their chooser: its element, shown with a text and an
 * icon under the class that holds it. Two nodes of one element are equal.
 */
public abstract class JSChooserElementNode extends MemberChooserObjectBase implements ClassMember {
  public static final JSChooserElementNode[] EMPTY_ARRAY = new JSChooserElementNode[0];

  @NotNull private final PsiElement myElement;

  protected JSChooserElementNode(@NotNull PsiElement element, @Nullable String text, @Nullable Icon icon) {
    super(text, icon);
    myElement = element;
  }

  @NotNull
  public PsiElement getPsiElement() {
    return myElement;
  }

  @Override
  @Nullable
  public MemberChooserObject getParentNodeDelegate() {
    JSClass jsClass = PsiTreeUtil.getParentOfType(myElement, JSClass.class);
    return jsClass != null ? new JSNamedElementNode(jsClass) : null;
  }

  /** The icon with the access marker painted over it. */
  @NotNull
  protected static Icon mergeWithAccessIcon(@NotNull Icon icon, @NotNull Icon accessIcon) {
    return IconManager.getInstance().createLayered(icon, accessIcon);
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null && getClass() == obj.getClass() && myElement.equals(((JSChooserElementNode)obj).myElement);
  }

  @Override
  public int hashCode() {
    return myElement.hashCode();
  }
}
