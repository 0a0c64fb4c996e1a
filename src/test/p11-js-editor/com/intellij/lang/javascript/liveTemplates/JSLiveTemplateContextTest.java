/*
 * Parses JavaScript text into a PSI file held in memory and asks the registered template context
 * types, taken from the extension registry, whether a template expanded at given offsets belongs
 * to them. Each test builds its own host project and parses through JavascriptParserDefinition
 * over a LightVirtualFile, so no file is written to disk. Each context is looked up by its class.
 * Every offset comes from indexOf on the same text, so the first occurrence of the searched word
 * is the place tested.
 */
package com.intellij.lang.javascript.liveTemplates;

import com.intellij.codeInsight.template.TemplateActionContext;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.lang.javascript.JSStatementContextType;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.liveTemplates.javascript.JSClassContextType;
import com.intellij.lang.javascript.liveTemplates.javascript.JSClassMemberStatementContextType;
import com.intellij.lang.javascript.liveTemplates.javascript.JSExpressionContextType;
import com.intellij.lang.javascript.liveTemplates.javascript.JSTopLevelStatementContextType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import host.Registry;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The registered JavaScript template contexts answer for places in a parsed file.
 */
class JSLiveTemplateContextTest {
  @Test
  void statementAndPropertyAccessContexts() throws Exception {
    HostProject project = new HostProject(Files.createTempDirectory("js-template-test"));
    String text = "foo();\nbar.baz;\nvar s = 'text'; // note\n";
    // The last argument disables PSI events for this view provider; the file is only read.
    PsiFile file = new JavascriptParserDefinition().createFile(new SingleRootFileViewProvider(PsiManager.getInstance(project),
      new LightVirtualFile("a.js", JavaScriptFileType.INSTANCE, text), false));
    TemplateContextType statement = context(JSStatementContextType.class);
    TemplateContextType propertyAccess = context(JSDotPropertyAccessContextType.class);

    // Offset 0 is the start of foo(), a statement at the beginning of the file.
    assertTrue(statement.isInContext(TemplateActionContext.expanding(file, 0)));
    // baz follows the dot of bar.baz, so it is a member name: not a statement position, but a
    // property-access one. bar, before the dot, is the reverse.
    assertFalse(statement.isInContext(TemplateActionContext.expanding(file, text.indexOf("baz"))));
    assertTrue(propertyAccess.isInContext(TemplateActionContext.expanding(file, text.indexOf("baz"))));
    assertFalse(propertyAccess.isInContext(TemplateActionContext.expanding(file, text.indexOf("bar"))));
    // no JavaScript templates inside strings and comments
    assertFalse(statement.isInContext(TemplateActionContext.expanding(file, text.indexOf("text"))));
    assertFalse(statement.isInContext(TemplateActionContext.expanding(file, text.indexOf("note"))));
  }

  @Test
  void expressionTopLevelAndClassContexts() throws Exception {
    HostProject project = new HostProject(Files.createTempDirectory("js-template-test"));
    // The searches land on baz in the initializer of v, x; as a top-level statement, foo in f's
    // body, field as a class field name, bar in method m, and qux in the arrow function held by n.
    String text = "function f() {\n  foo;\n}\nx;\nlet v = baz;\nclass A {\n  field = 1;\n  m() {\n    bar();\n  }\n  n = () => { qux(); };\n}\n";
    PsiFile file = new JavascriptParserDefinition().createFile(new SingleRootFileViewProvider(PsiManager.getInstance(project),
      new LightVirtualFile("a.js", JavaScriptFileType.INSTANCE, text), false));
    TemplateContextType expression = context(JSExpressionContextType.class);
    TemplateContextType topLevel = context(JSTopLevelStatementContextType.class);
    TemplateContextType jsClass = context(JSClassContextType.class);
    TemplateContextType member = context(JSClassMemberStatementContextType.class);

    // a bare name used as a value, not one standing alone as a statement
    assertTrue(expression.isInContext(TemplateActionContext.expanding(file, text.indexOf("baz"))));
    assertFalse(expression.isInContext(TemplateActionContext.expanding(file, text.indexOf("x;"))));
    // a statement of the file, not one inside a function
    assertTrue(topLevel.isInContext(TemplateActionContext.expanding(file, text.indexOf("x;"))));
    assertFalse(topLevel.isInContext(TemplateActionContext.expanding(file, text.indexOf("foo"))));
    // the name of a class field
    assertTrue(jsClass.isInContext(TemplateActionContext.expanding(file, text.indexOf("field"))));
    // baz sits outside the class, so the class context must refuse it.
    assertFalse(jsClass.isInContext(TemplateActionContext.expanding(file, text.indexOf("baz"))));
    // inside a method body, and inside an arrow function held by a field; not in a plain function
    assertTrue(member.isInContext(TemplateActionContext.expanding(file, text.indexOf("bar"))));
    assertTrue(member.isInContext(TemplateActionContext.expanding(file, text.indexOf("qux"))));
    assertFalse(member.isInContext(TemplateActionContext.expanding(file, text.indexOf("foo"))));
  }

  /**
   * Returns the first registered context that is an instance of the type. orElseThrow fails the
   * test with NoSuchElementException when none is registered.
   */
  private static TemplateContextType context(Class<?> type) {
    return (TemplateContextType)Registry.extensionList("com.intellij.liveTemplateContext").stream()
      .filter(type::isInstance).findFirst().orElseThrow();
  }
}
