package com.intellij.lang.javascript.json;

import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThreeState;
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalker;
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalkerFactory;
import com.jetbrains.jsonSchema.impl.JsonPointerPosition;
import com.jetbrains.jsonSchema.impl.JsonSchemaObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks JavaScript object and array literals as JSON-like values: the top value is the outermost literal of a chain of
 * properties and array elements, and array elements are walked too.
 */
public class JSJsonLikePsiWalker extends JsonLikePsiWalker {
  public static final JSJsonLikePsiWalker INSTANCE_ARRAY_ALLOWED = new JSJsonLikePsiWalker();

  /**
   * YES where the element names a property (its name, a shorthand property, or a word directly in an object literal),
   * NO inside a property's value or an array element, UNSURE outside literals.
   */
  @Override
  public @NotNull ThreeState isName(@NotNull PsiElement element) {
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      PsiElement parent = current.getParent();
      if (parent instanceof JSProperty) {
        JSExpression value = ((JSProperty)parent).getValue();
        // a shorthand property ({name}) is its value alone
        return ThreeState.fromBoolean(current != value || parent.getFirstChild() == value);
      }
      if (parent instanceof JSObjectLiteralExpression) return ThreeState.YES;
      if (parent instanceof JSArrayLiteralExpression) return ThreeState.NO;
    }
    return ThreeState.UNSURE;
  }

  /** The nearest property at or above the element, else the nearest object or array literal. */
  @Override
  public @Nullable PsiElement findElementToCheck(@NotNull PsiElement element) {
    PsiElement literal = null;
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      if (current instanceof JSProperty) return current;
      if (literal == null && (current instanceof JSObjectLiteralExpression || current instanceof JSArrayLiteralExpression)) {
        literal = current;
      }
    }
    return literal;
  }

  /** The property names and array indexes from the top literal down to the element. */
  @Override
  public @Nullable JsonPointerPosition findPosition(@NotNull PsiElement element, boolean forceLastTransition) {
    JsonPointerPosition position = new JsonPointerPosition();
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      PsiElement parent = current.getParent();
      if (current instanceof JSProperty) {
        String name = ((JSProperty)current).getName();
        if (name == null) return null;
        position.addPrecedingStep(name);
      }
      else if (parent instanceof JSArrayLiteralExpression && current instanceof JSExpression) {
        position.addPrecedingStep(((JSArrayLiteralExpression)parent).indexOf((JSExpression)current));
      }
      else if ((current instanceof JSObjectLiteralExpression || current instanceof JSArrayLiteralExpression) &&
               !(parent instanceof JSProperty) && !(parent instanceof JSArrayLiteralExpression)) {
        break;
      }
    }
    return position;
  }

  /** JavaScript files are walked by {@link #INSTANCE_ARRAY_ALLOWED}. */
  public static final class Factory implements JsonLikePsiWalkerFactory {
    @Override
    public boolean handles(@NotNull PsiElement element) {
      return element.getContainingFile() instanceof JSFile;
    }

    @Override
    public @NotNull JsonLikePsiWalker create(@Nullable JsonSchemaObject schemaObject) {
      return INSTANCE_ARRAY_ALLOWED;
    }
  }
}
