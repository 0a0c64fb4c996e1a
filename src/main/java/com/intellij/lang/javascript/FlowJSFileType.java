/*
 * Defines the single file type for Flow, tied to the FLOW_JS dialect. It supplies the name, the
 * localized description and display name, the JavaScript icon, and the default extension.
 */
package com.intellij.lang.javascript;

import com.intellij.icons.AllIcons;
import com.intellij.lang.javascript.types.JavaScriptDialectFileType;
import com.intellij.openapi.fileTypes.LanguageFileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class FlowJSFileType extends LanguageFileType implements JavaScriptDialectFileType {
  public static final LanguageFileType INSTANCE = new FlowJSFileType();

  private FlowJSFileType() {
    // The dialect passed here is the same one returned by getDefaultLanguage, so the language and
    // the default language agree.
    super(JavaScriptSupportLoader.FLOW_JS);
  }

  @NotNull
  @Override
  public String getName() {
    return "Flow";
  }

  @NotNull
  @Override
  public String getDescription() {
    return JavaScriptBundle.message("filetype.flow.description");
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return JavaScriptBundle.message("filetype.flow.display.name");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    // The extension contains a dot, so files end in ".js.flow".
    return "js.flow";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.JavaScript;
  }

  @NotNull
  @Override
  public JSLanguageDialect getDefaultLanguage() {
    return JavaScriptSupportLoader.FLOW_JS;
  }
}
