package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.typescript.psi.TypeScriptReferencePathValidator;
import com.intellij.openapi.application.ApplicationManager;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the quick fixes and helpers the JavaScript checkers offer; one instance an application.
 */
public abstract class JSFixFactory {
  public static JSFixFactory getInstance() {
    return ApplicationManager.getApplication().getService(JSFixFactory.class);
  }

  @NotNull
  public abstract TypeScriptReferencePathValidator typeScriptReferencePathValidator();
}
