package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.ECMA6LanguageDialect;
import com.intellij.lang.javascript.dialects.ECMAL4LanguageDialect;
import com.intellij.lang.javascript.dialects.FlowJSLanguageDialect;
import com.intellij.lang.javascript.dialects.JS18LanguageDialect;
import com.intellij.lang.javascript.dialects.TypeScriptJSXLanguageDialect;
import com.intellij.lang.javascript.dialects.TypeScriptLanguageDialect;
import com.intellij.lang.javascript.nashorn.NashornJSLanguageDialect;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nullable;

/**
 * The JavaScript file type and the dialect languages, one instance each. A dialect based on another must come after it.
 */
public final class JavaScriptSupportLoader {
  public static final LanguageFileType JAVASCRIPT = JavaScriptFileType.INSTANCE;

  public static final ECMA6LanguageDialect ECMA_SCRIPT_6 = new ECMA6LanguageDialect();
  public static final ECMAL4LanguageDialect ECMA_SCRIPT_L4 = new ECMAL4LanguageDialect();
  public static final JS18LanguageDialect JAVASCRIPT_1_8 = new JS18LanguageDialect();
  public static final FlowJSLanguageDialect FLOW_JS = new FlowJSLanguageDialect();
  public static final NashornJSLanguageDialect NASHORN_JS = new NashornJSLanguageDialect();
  public static final TypeScriptLanguageDialect TYPESCRIPT = new TypeScriptLanguageDialect();
  public static final TypeScriptJSXLanguageDialect TYPESCRIPT_JSX = new TypeScriptJSXLanguageDialect();

  private JavaScriptSupportLoader() {
  }

  /**
   * Flex markup (MXML) and graphics (FXG) files, whose scripts are ActionScript.
   */
  public static boolean isMxmlOrFxgFile(@Nullable PsiFile file) {
    if (file == null) return false;
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    String extension = dot < 0 ? "" : name.substring(dot + 1);
    return "mxml".equalsIgnoreCase(extension) || "fxg".equalsIgnoreCase(extension);
  }

  /**
   * Flex markup (MXML) files, whose root tag stands for a class.
   */
  public static boolean isFlexMxmFile(@Nullable PsiFile file) {
    return file != null && file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".mxml");
  }
}
