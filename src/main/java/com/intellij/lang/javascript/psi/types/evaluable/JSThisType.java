/*
 * Resolves `this` to the named instance type of the class around the type's source element, at
 * substitution. It stores nothing beyond its source, so serialization writes nothing, and
 * equivalence and hashing depend only on the source element. Two such types at different places
 * are distinct even inside the same class.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * The type of {@code this} at the type's source element: an instance of the class the element is in; any outside a class.
 */
public final class JSThisType extends JSTypeBaseImpl implements JSCodeBasedType, JSEvaluableType {
  public JSThisType(@NotNull JSTypeSource source) {
    super(source);
  }

  /** Read back by the type serializer; the type has nothing of its own to read besides its source. */
  public JSThisType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    // Nothing is consumed from the stream, matching the empty serialize.
    this(source);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    PsiElement element = getSourceElement();
    // If the source element is itself a class, that class is used; otherwise the nearest enclosing
    // class is used, and a null element finds none.
    JSClass jsClass = element instanceof JSClass ? (JSClass)element : PsiTreeUtil.getParentOfType(element, JSClass.class);
    String name = jsClass != null ? jsClass.getQualifiedName() : null;
    // No class, or a class without a qualified name, gives any.
    if (name == null) return JSAnyType.get(getSource());
    // Example: inside a method of class a.b.Foo this gives the type named "a.b.Foo" in instance
    // context, not the static side.
    return JSNamedTypeFactory.createType(name, getSource(), JSContext.INSTANCE);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Text stays "this" because the class is not resolved until substitution.
    builder.append("this");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSThisType(source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Only the source element is compared, since it alone decides which class is found.
    return Objects.equals(getSourceElement(), type.getSourceElement());
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes the source, the same part equivalence compares.
    return getSourceHashCode();
  }
}
