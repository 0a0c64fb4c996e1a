package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.javascript.DialectOptionHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter as the change-signature dialog edits it: its declaration (the name, or a
 * destructuring pattern), type, initializer, the value calls pass for it when it is added, and its
 * place in the old signature (-1 for a new parameter).
 */
public class JSParameterInfo {
  @NotNull private String myDeclarationText;
  @NotNull private final String myTypeText;
  @NotNull private final String myInitializer;
  @NotNull private final String myDefaultValue;
  private final int myOldIndex;
  private final boolean myRest;
  @Nullable private final DialectOptionHolder myDialect;
  private boolean myOptional;
  @NotNull private String myModifiersText = "";

  public JSParameterInfo(@NotNull String declarationText,
                         @NotNull String typeText,
                         @NotNull String initializer,
                         @NotNull String defaultValue,
                         int oldIndex,
                         boolean isRest,
                         @Nullable DialectOptionHolder dialect) {
    myDeclarationText = declarationText;
    myTypeText = typeText;
    myInitializer = initializer;
    myDefaultValue = defaultValue;
    myOldIndex = oldIndex;
    myRest = isRest;
    myDialect = dialect;
  }

  @NotNull
  public String getDeclarationText() {
    return myDeclarationText;
  }

  public void setDeclarationText(@NotNull String declarationText) {
    myDeclarationText = declarationText;
  }

  @NotNull
  public String getTypeText() {
    return myTypeText;
  }

  @NotNull
  public String getInitializer() {
    return myInitializer;
  }

  @NotNull
  public String getDefaultValue() {
    return myDefaultValue;
  }

  public boolean isNew() {
    return myOldIndex == -1;
  }

  public boolean isRest() {
    return myRest;
  }

  @Nullable
  public DialectOptionHolder getDialect() {
    return myDialect;
  }

  public boolean isOptional() {
    return myOptional;
  }

  public void setOptional(boolean optional) {
    myOptional = optional;
  }

  /** A parameter declared as an object or array pattern ({@code {a, b}}, {@code [x]}) has no name to edit. */
  public boolean isDestructuringParameter() {
    return myDeclarationText.startsWith("{") || myDeclarationText.startsWith("[");
  }

  /** The access and readonly modifiers of a constructor's parameter property; empty for a plain parameter. */
  @NotNull
  public String getModifiersText() {
    return myModifiersText;
  }

  public void setModifiersText(@NotNull String modifiersText) {
    myModifiersText = modifiersText;
  }
}
