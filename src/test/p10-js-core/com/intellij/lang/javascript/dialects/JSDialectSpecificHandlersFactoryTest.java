/*
 * Looks up handler factories with forLanguage and forElement and compares them by identity. ES6's
 * factory serves both ECMA_SCRIPT_6 and FLOW_JS, while null, plain JavaScript and a null element
 * share one default instance. An element of a TypeScript file parsed in memory gets TypeScript's
 * factory.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ecmascript6.ES6SpecificHandlersFactory;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.ecmascript6.ES6ImportHandlerImpl;
import com.intellij.lang.typescript.TypeScriptSpecificHandlersFactory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The handlers factory of a language is the one registered for it or for a base language (ES6's for ECMAScript 6 and
 * Flow, TypeScript's for TypeScript), else the default one.
 */
class JSDialectSpecificHandlersFactoryTest {
  /**
   * Base folder for the HostProject behind the in-memory TypeScript file.
   */
  @TempDir
  Path dir;

  @Test
  void registeredFactoryForEs6AndItsDialects() {
    JSDialectSpecificHandlersFactory es6 = JSDialectSpecificHandlersFactory.forLanguage(JavaScriptSupportLoader.ECMA_SCRIPT_6);
    assertInstanceOf(ES6SpecificHandlersFactory.class, es6);
    // The ES6 factory hands out the ES6ImportHandlerImpl singleton.
    assertSame(ES6ImportHandlerImpl.getInstance(), es6.getImportHandler());
    // Flow is built on ECMAScript 6
    assertSame(es6, JSDialectSpecificHandlersFactory.forLanguage(JavaScriptSupportLoader.FLOW_JS));
  }

  @Test
  void otherLanguagesGetDefaultFactory() {
    JSDialectSpecificHandlersFactory base = JSDialectSpecificHandlersFactory.forLanguage(null);
    // The exact class is checked, so a subclass of the default factory would fail here.
    assertSame(JSDialectSpecificHandlersFactory.class, base.getClass());
    // Plain JavaScript and a null element both get the very same default instance as a null
    // language.
    assertSame(base, JSDialectSpecificHandlersFactory.forLanguage(JavascriptLanguage.INSTANCE));
    assertSame(base, JSDialectSpecificHandlersFactory.forElement(null));
    // The default factory's import handler is a different object from ES6's.
    assertNotSame(ES6ImportHandlerImpl.getInstance(), base.getImportHandler());

    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(new HostProject(dir)), new LightVirtualFile("a.ts", TypeScriptFileType.INSTANCE, "let a = 1;"), false);
    // The file is built straight from the TypeScript parser definition over an in-memory view
    // provider, without PsiManager.findFile.
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(TypeScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);
    // forElement resolves the factory from the file's first child, which belongs to TypeScript.
    assertInstanceOf(TypeScriptSpecificHandlersFactory.class, JSDialectSpecificHandlersFactory.forElement(file.getFirstChild()));
  }
}
