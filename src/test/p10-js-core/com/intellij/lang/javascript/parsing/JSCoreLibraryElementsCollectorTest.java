/*
 * Feeds TypeScript function declarations from several parsed .d.ts files into one
 * JSCoreLibraryElementsCollector, each with a string value. It then reads back which values
 * survive and which value each element maps to. The name given to parse becomes the file name that
 * the precedence rule compares.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.resolve.JSCoreLibraryElementsCollector;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static com.intellij.lang.javascript.parsing.JSParsingTestUtil.parse;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Library declarations of one member from several files collapse into one, browser.d.ts first, then the smaller
 * file name; overloads with other parameters stay apart.
 */
class JSCoreLibraryElementsCollectorTest {
  @Test
  void similarDeclarationsMergeByFilePrecedence() throws Exception {
    List<TypeScriptFunction> es5 = functions("lib.es5.d.ts", "declare function fetch(url: string): void;\ndeclare function fetch(url: number): void;");
    TypeScriptFunction browser = functions("browser.d.ts", "declare function fetch(url: string): void;").get(0);
    TypeScriptFunction other = functions("a.d.ts", "declare function fetch(url: string): void;").get(0);

    JSCoreLibraryElementsCollector<String> collector = new JSCoreLibraryElementsCollector<>(null);
    assertTrue(collector.addElement(es5.get(0), "es5"));
    // The number overload differs from the first declaration in its parameter type, so it gets its
    // own entry and addElement returns true.
    assertTrue(collector.addElement(es5.get(1), "es5 number"));
    // browser.d.ts outranks lib.es5.d.ts for the string overload, so its value replaces es5 and
    // the call returns true.
    assertTrue(collector.addElement(browser, "browser"));
    // a.d.ts loses to browser.d.ts even though its name sorts earlier, so it is rejected; getValue
    // for it still answers with browser's value.
    assertFalse(collector.addElement(other, "a"));
    assertEquals(Set.of("browser", "es5 number"), Set.copyOf(collector.getValues()));
    assertEquals("browser", collector.getValue(other));
    assertFalse(collector.isLibraryElement(browser));
  }

  private static List<TypeScriptFunction> functions(String name, String text) throws Exception {
    PsiFile file = parse(name, TypeScriptFileType.INSTANCE, text);
    return List.copyOf(PsiTreeUtil.findChildrenOfType(file, TypeScriptFunction.class));
  }
}
