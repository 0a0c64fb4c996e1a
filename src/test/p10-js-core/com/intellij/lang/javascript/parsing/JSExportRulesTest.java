/*
 * Parses JavaScript modules and checks the export state each declaration reports. isExported and
 * isExportedWithDefault cover the export keyword, CommonJSUtil covers module.exports and exports
 * assignments, and alias resolution covers export lists. Declarations are found by name in a map
 * built from every JSElementBase of the file.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static com.intellij.lang.javascript.parsing.JSParsingTestUtil.parse;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The export rules of parsed declarations (ES6 export marks, default exports, export lists, CommonJS module.exports),
 * on which the import paths and import candidates rest.
 */
class JSExportRulesTest {
  /**
   * Keys are getName values, so an unnamed element lands under the null key, which no test reads.
   */
  private static Map<String, JSElementBase> declarations(PsiFile file) {
    Map<String, JSElementBase> result = new HashMap<>();
    // the first declaration of each name: a definition such as 'exports.g = g' declares g again
    for (JSElementBase element : PsiTreeUtil.findChildrenOfType(file, JSElementBase.class)) result.putIfAbsent(element.getName(), element);
    return result;
  }

  @Test
  void exportKeywordMarksFunctionsClassesAndVariables() throws IOException {
    Map<String, JSElementBase> byName = declarations(parse("m.js", JavaScriptFileType.INSTANCE,
      "export function a() {}\nfunction b() {}\nexport const c = 1;\nexport class D {}\nexport default function e() {}\n"));
    assertTrue(byName.get("a").isExported());
    assertFalse(byName.get("b").isExported());
    assertTrue(byName.get("c").isExported());
    assertTrue(byName.get("D").isExported());
    // export default on a named function sets the default flag, while a's plain export leaves it
    // unset.
    assertTrue(byName.get("e").isExportedWithDefault());
    assertFalse(byName.get("a").isExportedWithDefault());
  }

  @Test
  void moduleExportsAndExportListsNameTheirDeclarations() throws IOException {
    PsiFile file = parse("c.js", JavaScriptFileType.INSTANCE,
      "function f() {}\nfunction g() {}\nfunction h() {}\nmodule.exports = {f};\nexports.g = g;\nexport {h as k};\n");
    Map<String, JSElementBase> byName = declarations(file);
    assertTrue(CommonJSUtil.isExportedWithModuleExports(byName.get("f")));
    assertTrue(CommonJSUtil.isExportedWithModuleExports(byName.get("g")));
    // h is exported only through the ES6 export list, so the CommonJS check reports false for it.
    assertFalse(CommonJSUtil.isExportedWithModuleExports(byName.get("h")));

    ES6ExportSpecifier[] specifiers = PsiTreeUtil.findChildOfType(file, ES6ExportDeclaration.class).getExportSpecifiers();
    assertEquals(1, specifiers.length);
    // The specifier renames h to k, yet its alias still resolves to the declaration of h itself.
    assertSame(byName.get("h"), specifiers[0].getAlias().findAliasedElement());
  }
}
