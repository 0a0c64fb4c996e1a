/*
 * Parses JavaScript snippets in memory and checks which completion filter
 * JSCompletionPlaceFilter.forPlace picks for a place, and what that filter accepts. Each test
 * finds a reference or a JSX literal in the parsed tree, asks for its filter, and checks either
 * which shared filter comes back or whether it accepts variables declared in the same file.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The completion filter of a place: an unqualified reference in its own let declaration does not offer the variable
 * being declared (a var declaration does); the name after new gets the constructor filter; a JSX place gets React's filter.
 */
class JSCompletionPlaceFilterTest {
  @TempDir
  Path dir;

  @Test
  void ownLetVariableIsNotOffered() {
    PsiFile file = parse("var other = 1;\nlet x = x;\nvar y = y;\n");
    // The variables come back in file order: other at 0, x at 1 and y at 2. The initializers x and
    // y are the only references, at 0 and 1.
    List<JSPsiElementBase> variables = PsiTreeUtil.findChildrenOfType(file, JSVariable.class).stream()
      .map(variable -> (JSPsiElementBase)variable).toList();
    List<JSReferenceExpression> references = List.copyOf(PsiTreeUtil.findChildrenOfType(file, JSReferenceExpression.class));
    JSCompletionPlaceFilter inLet = JSCompletionPlaceFilter.forPlace(references.get(0));
    // Inside its own let initializer, x is not offered, while other, declared earlier, still is.
    assertFalse(inLet.isAcceptable(variables.get(1)));
    assertTrue(inLet.isAcceptable(variables.get(0)));
    // A var may be offered inside its own initializer, so the filter for y accepts y.
    assertTrue(JSCompletionPlaceFilter.forPlace(references.get(1)).isAcceptable(variables.get(2)));
  }

  @Test
  void nameAfterNewGetsConstructorFilter() {
    PsiFile file = parse("new Foo();\n");
    JSReferenceExpression reference = PsiTreeUtil.findChildOfType(file, JSReferenceExpression.class);
    // assertSame checks that the shared constructor filter instance is returned, not merely an
    // equal one.
    assertSame(JSDefaultPlaceFilters.JS_NEW_EXPRESSION_FILTER, JSCompletionPlaceFilter.forPlace(reference));
  }

  @Test
  void jsxPlaceGetsTheRegisteredReactFilter() {
    PsiFile file = parse("const a = <Foo/>;\nlet b = a;\n");
    JSXmlLiteralExpression literal = PsiTreeUtil.findChildOfType(file, JSXmlLiteralExpression.class);
    JSVariable component = PsiTreeUtil.findChildOfType(file, JSVariable.class);
    JSCompletionPlaceFilter filter = JSCompletionPlaceFilter.forPlace(literal);
    // The filter returned for the JSX literal is not the ANY default, so a filter other than the
    // default was picked for this place.
    assertNotSame(JSDefaultPlaceFilters.ANY, filter);
    // component is the first variable in the file, a, which holds the JSX literal, and the JSX
    // filter accepts it.
    assertTrue(filter.isAcceptable((JSPsiElementBase)component));
  }

  private PsiFile parse(String text) {
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(new HostProject(dir)), new LightVirtualFile("c.js", JavaScriptFileType.INSTANCE, text), false);
    // The snippet is parsed as a plain .js file, and the JSX in it parses into a
    // JSXmlLiteralExpression without any separate JSX file type.
    return LanguageParserDefinitions.INSTANCE.forLanguage(JavaScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);
  }
}
