/*
 * Quick fix that edits the text of the tsconfig found for the problem element's file by inserting
 * one compiler option entry. The entry is built from the option name, value and schema type. It is
 * placed right after the opening brace of compilerOptions, or, inside a new compilerOptions
 * object, right after the file's first brace, and the file is then saved.
 */
package com.intellij.lang.typescript.inspection;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.jsonSchema.impl.JsonSchemaType;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;

/**
 * Sets a compiler option in the tsconfig.json of the problem's file: {@code "option": value} is written first in
 * "compilerOptions", which is added where the config has none.
 */
public class TypeScriptConfigEnableOptionFix implements LocalQuickFix {
  private static final Logger LOG = Logger.getInstance(TypeScriptConfigEnableOptionFix.class);

  private final String myOptionName;
  private final JsonSchemaType myType;
  private final String myValue;

  public TypeScriptConfigEnableOptionFix(@NotNull String optionName, @NotNull JsonSchemaType type, @NotNull String value) {
    myOptionName = optionName;
    myType = type;
    myValue = value;
  }

  @Override
  public @NotNull String getFamilyName() {
    return "Enable '" + myOptionName + "' in tsconfig.json";
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(descriptor.getPsiElement().getContainingFile());
    if (config == null) return;
    VirtualFile configFile = config.getConfigFile();
    // Booleans are written bare and every other type is quoted: value true gives "strict": true,
    // and value es2017 for a string option gives "target": "es2017".
    String entry = "\"" + myOptionName + "\": " + (myType == JsonSchemaType._boolean ? myValue : "\"" + myValue + "\"");
    try {
      String text = VfsUtilCore.loadText(configFile);
      int options = text.indexOf("\"compilerOptions\"");
      int brace = options >= 0 ? text.indexOf('{', options) : text.indexOf('{');
      if (brace < 0) return;
      // A comma follows the inserted text only when something other than a closing brace comes
      // next, so '{}' becomes '{"x": true}' and '{"a": 1}' becomes '{"x": true,"a": 1}'.
      String inserted = options >= 0 ? entry + (text.substring(brace + 1).trim().startsWith("}") ? "" : ",")
                                     : "\"compilerOptions\": {" + entry + "}" + (text.substring(brace + 1).trim().startsWith("}") ? "" : ",");
      VfsUtil.saveText(configFile, text.substring(0, brace + 1) + inserted + text.substring(brace + 1));
    }
    catch (IOException e) {
      // A failure to read or write the config is only logged.
      LOG.warn("cannot update " + configFile.getPath(), e);
    }
  }
}
