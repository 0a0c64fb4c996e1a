/*
 * Each test parses a short source with the parser definition registered for its file type, on a
 * LightVirtualFile. It takes the first function or interface in the tree and reads the
 * ItemPresentation that element offers. The element is cast to JSStubElementImpl, because
 * getPresentation is called through that class. Both tests expect the location string to be the
 * containing file's name in parentheses.
 */
package com.intellij.lang.javascript.index;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A function of a parsed file presents itself in navigation lists by its name and parameters, an interface by its
 * name, each located in its file.
 */
class JSItemPresentationTest {
  /**
   * Root of the HostProject each test creates; the parsed files never touch it.
   */
  @TempDir
  Path dir;

  @Test
  void functionShowsItsSignatureAndFile() {
    String text = "function area(width, height) {\n  return width * height;\n}\n";
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(new HostProject(dir)), new LightVirtualFile("shapes.js", JavaScriptFileType.INSTANCE, text), false);
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(JavaScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);
    ItemPresentation presentation = ((JSStubElementImpl<?>)PsiTreeUtil.findChildOfType(file, JSFunction.class)).getPresentation();
    // The presentable text holds the name and the parameter names only, so the body return width *
    // height does not appear.
    assertEquals("area(width, height)", presentation.getPresentableText());
    assertEquals("(shapes.js)", presentation.getLocationString());
  }

  @Test
  void interfaceShowsItsNameAndFile() {
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(new HostProject(dir)), new LightVirtualFile("shapes.ts", TypeScriptFileType.INSTANCE, "interface Shape {\n  area(): number;\n}\n"), false);
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(TypeScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);
    ItemPresentation presentation = ((JSStubElementImpl<?>)PsiTreeUtil.findChildOfType(file, TypeScriptInterface.class)).getPresentation();
    // An interface shows just its name; its member area(): number is left out of the text.
    assertEquals("Shape", presentation.getPresentableText());
    assertEquals("(shapes.ts)", presentation.getLocationString());
  }
}
