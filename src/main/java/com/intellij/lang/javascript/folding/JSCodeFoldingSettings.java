/*
 * Abstract access to the JavaScript folding defaults, one getter and setter pair per kind of
 * foldable region. Callers reach the single instance through getInstance, and the subclass
 * registered as the application service supplies the storage, so a setter's change is seen by
 * every later getter call.
 */
package com.intellij.lang.javascript.folding;

import com.intellij.openapi.application.ApplicationManager;

/**
 * JavaScript "collapse by default" options of the folding settings page; the application service
 * JSCodeFoldingSettingsImpl holds and saves them.
 */
public abstract class JSCodeFoldingSettings {

  /**
   * Asks the application for the service registered under this abstract class, so every caller
   * shares one instance.
   */
  public static JSCodeFoldingSettings getInstance() {
    return ApplicationManager.getApplication().getService(JSCodeFoldingSettings.class);
  }

  /**
   * Each is-method tells whether that kind of region is collapsed by default; its paired setter
   * changes the same option.
   */
  public abstract boolean isCollapseFileHeaders();

  public abstract void setCollapseFileHeaders(boolean value);

  public abstract boolean isCollapseOneLineFunctions();

  public abstract void setCollapseOneLineFunctions(boolean value);

  public abstract boolean isCollapseImports();

  public abstract void setCollapseImports(boolean value);

  public abstract boolean isCollapseMethods();

  public abstract void setCollapseMethods(boolean value);

  public abstract boolean isCollapseDocComments();

  public abstract void setCollapseDocComments(boolean value);

  public abstract boolean isCollapseObjectLiterals();

  public abstract void setCollapseObjectLiterals(boolean value);

  public abstract boolean isCollapseArrayLiterals();

  public abstract void setCollapseArrayLiterals(boolean value);

  public abstract boolean isCollapseXmlLiterals();

  public abstract void setCollapseXmlLiterals(boolean value);
}
