/*
 * Persistent JavaScript code-folding settings, stored as "JSCodeFoldingSettings" in editor.xml.
 * The file header, import, method and doc comment flags are not held here: their getters and
 * setters read and write the shared CodeFoldingSettings instance. The one-line function flag and
 * the object, array and XML literal flags are fields of this object. The platform saves them by
 * serializing getState's result and restores them through loadState.
 */
package com.intellij.lang.javascript.folding;

import com.intellij.codeInsight.folding.CodeFoldingSettings;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

@State(name = "JSCodeFoldingSettings", storages = @Storage(value = "editor.xml"), category = SettingsCategory.CODE)
public final class JSCodeFoldingSettingsImpl extends JSCodeFoldingSettings implements PersistentStateComponent<JSCodeFoldingSettingsImpl> {

  @Override
  public boolean isCollapseFileHeaders() {
    // Reading and writing go through the shared settings, so a change here is also seen by every
    // other caller of CodeFoldingSettings.getInstance().
    return CodeFoldingSettings.getInstance().COLLAPSE_FILE_HEADER;
  }

  @Override
  public void setCollapseFileHeaders(boolean makeCollapsedsByDefault) {
    CodeFoldingSettings.getInstance().COLLAPSE_FILE_HEADER = makeCollapsedsByDefault;
  }

  @Override
  public boolean isCollapseOneLineFunctions() {
    return COLLAPSE_ONE_LINE_METHODS;
  }

  @Override
  public void setCollapseOneLineFunctions(boolean collapseOneLineFunctions) {
    COLLAPSE_ONE_LINE_METHODS = collapseOneLineFunctions;
  }

  @Override
  public boolean isCollapseImports() {
    return CodeFoldingSettings.getInstance().COLLAPSE_IMPORTS;
  }

  @Override
  public void setCollapseImports(boolean collapseImports) {
    CodeFoldingSettings.getInstance().COLLAPSE_IMPORTS = collapseImports;
  }

  @Override
  public boolean isCollapseMethods() {
    return CodeFoldingSettings.getInstance().COLLAPSE_METHODS;
  }

  @Override
  public void setCollapseMethods(boolean collapseMethods) {
    CodeFoldingSettings.getInstance().COLLAPSE_METHODS = collapseMethods;
  }

  @Override
  public boolean isCollapseDocComments() {
    return CodeFoldingSettings.getInstance().COLLAPSE_DOC_COMMENTS;
  }

  @Override
  public void setCollapseDocComments(boolean collapseDoc) {
    CodeFoldingSettings.getInstance().COLLAPSE_DOC_COMMENTS = collapseDoc;
  }

  /**
   * These public fields are written to editor.xml under their own names, so renaming one leaves a
   * previously saved value unread.
   */
  public boolean COLLAPSE_OBJECT_LITERALS;
  public boolean COLLAPSE_ARRAY_LITERALS;
  public boolean COLLAPSE_XML_LITERALS;
  public boolean COLLAPSE_CLASSES;

  /**
   * Defaults to false and, unlike the file header flag, lives on this object instead of the shared
   * settings.
   */
  private boolean COLLAPSE_ONE_LINE_METHODS = false;

  @Override
  public boolean isCollapseObjectLiterals() {
    return COLLAPSE_OBJECT_LITERALS;
  }

  @Override
  public void setCollapseObjectLiterals(boolean flag) {
    COLLAPSE_OBJECT_LITERALS = flag;
  }

  @Override
  public boolean isCollapseArrayLiterals() {
    return COLLAPSE_ARRAY_LITERALS;
  }

  @Override
  public void setCollapseArrayLiterals(boolean flag) {
    COLLAPSE_ARRAY_LITERALS = flag;
  }

  @Override
  public boolean isCollapseXmlLiterals() {
    return COLLAPSE_XML_LITERALS;
  }

  @Override
  public void setCollapseXmlLiterals(boolean collapseXmlLiterals) {
    COLLAPSE_XML_LITERALS = collapseXmlLiterals;
  }

  @Override
  public JSCodeFoldingSettingsImpl getState() {
    // Returns the live object rather than a snapshot, so the serializer reads the current field
    // values.
    return this;
  }

  @Override
  public void loadState(@NotNull JSCodeFoldingSettingsImpl state) {
    // Copies the loaded values onto this instance instead of replacing it, so code that already
    // holds this object sees them.
    XmlSerializerUtil.copyBean(state, this);
  }
}
