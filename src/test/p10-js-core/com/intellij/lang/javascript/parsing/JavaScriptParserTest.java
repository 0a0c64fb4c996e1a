/*
 * Parses JavaScript and JSX text through JSParsingTestUtil.parse and checks the result in two
 * ways. dump renders the node tree as indented text that is searched for expected fragments, and
 * errors lists the error elements, whose descriptions and start offsets are compared. Other tests
 * read declarations, calls, assignments and literals back through their PSI interfaces. One test
 * builds a JavaScript 1.8 file directly from that language's parser definition and compares it
 * with the error plain JavaScript reports for the same text.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.intellij.lang.javascript.parsing.JSParsingTestUtil.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * JavaScript, JavaScript 1.8 and JSX files parsed through the registered parser definition, the tree read back.
 */
class JavaScriptParserTest {
  @Test
  void javaScriptFileParsesToStatementsAndExpressions() throws Exception {
    String text = "var a = 1;\nfunction f(x) {\n  return x + a;\n}\n";
    PsiFile file = parse("a.js", JavaScriptFileType.INSTANCE, text);
    ASTNode root = file.getNode();
    // The root's text equals the source, so parsing keeps every character, whitespace included.
    assertEquals(text, root.getText());
    String tree = dump(root);
    // dump indents each level by two spaces and quotes tokens, so the var statement sits directly
    // under the root, holding the keyword and then the variable with its name, '=' and literal.
    assertTrue(tree.contains("  VAR_STATEMENT\n    'var'\n    VARIABLE\n      'a'\n      '='\n      LITERAL_EXPRESSION\n        '1'\n"), tree);
    assertTrue(tree.contains("  FUNCTION_DECLARATION\n    'function'\n    'f'\n    PARAMETER_LIST\n"), tree);
    // the function body is parsed when first read
    assertTrue(tree.contains("    BLOCK_STATEMENT\n      '{'\n      RETURN_STATEMENT\n        'return'\n        BINARY_EXPRESSION\n"), tree);
    // No error element may appear; the dump is given as the failure message so a failing run shows
    // the whole tree.
    assertTrue(errors(root).isEmpty(), tree);
  }

  @Test
  void declarationsReadBackAsTheirPsi() throws Exception {
    // Declares a const holding a string and a function with a plain and a rest parameter that
    // returns an object literal whose only property p holds a.
    PsiFile file = parse("d.js", JavaScriptFileType.INSTANCE, "const a = 'x';\nfunction f(b, ...c) {\n  return {p: a};\n}\n");
    JSVarStatement statement = PsiTreeUtil.findChildOfType(file, JSVarStatement.class);
    assertEquals(JSVarStatement.VarKeyword.CONST, statement.getVarKeyword());
    JSVariable a = statement.getVariables()[0];
    assertEquals("a", a.getName());
    assertTrue(a.isConst());
    // The literal's significant value drops the quotes, so 'x' reads as x.
    assertEquals("x", ((JSLiteralExpression)a.getInitializer()).getSignificantValue());
    JSFunction f = PsiTreeUtil.findChildOfType(file, JSFunction.class);
    assertEquals("f", f.getName());
    JSParameter[] parameters = f.getParameterVariables();
    assertEquals(List.of("b", "c"), Arrays.stream(parameters).map(JSParameter::getName).toList());
    // The second parameter, ...c, is the rest one.
    assertTrue(parameters[1].isRest());
    // A parameter points back to the very function instance that declares it.
    assertSame(f, parameters[0].getDeclaringFunction());
    // The first property in the file is p, and its value's text is the reference a.
    assertEquals("a", PsiTreeUtil.findChildOfType(file, JSProperty.class).getValue().getText());
  }

  @Test
  void callsAndAssignmentsReadBackAsTheirPsi() throws Exception {
    PsiFile file = parse("c.js", JavaScriptFileType.INSTANCE, "const m = require('m');\nm.x.y = new A(1, m);\n");
    // The first call in document order is require('m'), which counts as a require call and not as
    // new.
    JSCallExpression require = PsiTreeUtil.findChildOfType(file, JSCallExpression.class);
    assertTrue(require.isRequireCall());
    assertFalse(require.isNewExpression());
    JSAssignmentExpression assignment = PsiTreeUtil.findChildOfType(file, JSAssignmentExpression.class);
    // The left operand is the whole member chain m.x.y.
    assertEquals("m.x.y", assignment.getLOperand().getText());
    assertEquals("=", assignment.getOperationNode().getText());
    // The right operand is new A(1, m): a new expression whose callee text is A, with two
    // arguments.
    JSNewExpression created = (JSNewExpression)assignment.getROperand();
    assertTrue(created.isNewExpression());
    assertEquals("A", created.getMethodExpression().getText());
    assertEquals(2, created.getArgumentSize());
    assertFalse(created.isRequireCall());
  }

  @Test
  void literalsMethodsAndAssignedReferencesReadBackAsTheirPsi() throws Exception {
    PsiFile file = parse("o.js", JavaScriptFileType.INSTANCE, "a = {};\nb.c = {x: [1, 2], 'y': 3, get z() { return []; }};\n");
    // Two assignments in document order: a = {} and b.c = {...}.
    List<JSAssignmentExpression> assignments = new ArrayList<>(PsiTreeUtil.findChildrenOfType(file, JSAssignmentExpression.class));
    // an object literal operand is an expression of its own
    JSObjectLiteralExpression empty = (JSObjectLiteralExpression)assignments.get(0).getROperand();
    assertEquals("{}", empty.getText());
    assertNull(empty.findProperty("x"));
    // For b.c the definition expression is the left operand itself; it wraps the expression b.c
    // and is named by the last segment, c.
    JSDefinitionExpression target = assignments.get(1).getDefinitionExpression();
    assertEquals("b.c", target.getExpression().getText());
    assertEquals("c", target.getName());
    assertSame(target, assignments.get(1).getLOperand());
    JSObjectLiteralExpression object = (JSObjectLiteralExpression)assignments.get(1).getROperand();
    // findProperty finds x by name, and its value is the array [1, 2].
    JSArrayLiteralExpression array = (JSArrayLiteralExpression)object.findProperty("x").getValue();
    JSExpression[] elements = array.getExpressions();
    assertEquals(List.of("1", "2"), Arrays.stream(elements).map(JSExpression::getText).toList());
    // indexOf gives an element's position, 1 for the second element 2.
    assertEquals(1, array.indexOf(elements[1]));
    // The quoted key 'y' is found by its bare name y.
    assertEquals("3", object.findProperty("y").getValue().getText());
    JSFunctionProperty getter = (JSFunctionProperty)object.findProperty("z");
    assertTrue(getter.isGetProperty());
    // The getter z is a function property that serves as its own function initializer.
    assertSame(getter, getter.tryGetFunctionInitializer());
    JSReturnStatement returned = PsiTreeUtil.findChildOfType(getter, JSReturnStatement.class);
    // The getter's return statement holds an empty array literal.
    assertTrue(((JSArrayLiteralExpression)returned.getExpression()).isEmpty());
    // spread elements, elisions, templates and class expressions are elements too
    JSArrayLiteralExpression mixed = PsiTreeUtil.findChildOfType(parse("e.js", JavaScriptFileType.INSTANCE, "[...a, , `t${b}`, class {}];\n"),
                                                                 JSArrayLiteralExpression.class);
    // The elision between the two commas is an element with empty text, so four elements come
    // back.
    assertEquals(List.of("...a", "", "`t${b}`", "class {}"), mixed.getExpressionStream().map(JSExpression::getText).toList());
  }

  @Test
  void modulesAndModernSyntaxParseWithoutErrors() throws Exception {
    // Covers default and renamed named imports, an exported const and default class, an async
    // generator with for await, and destructuring with nested, renamed and rest parts from an
    // expression using ?? and ?. together.
    String text = "import x, {y as z} from './m';\nexport const a = 1;\nexport default class {}\n" +
                  "async function* g() { for await (const v of x) yield v; }\nconst {b, c: [d], ...e} = z ?? a?.b;\n";
    ASTNode root = parse("m.js", JavaScriptFileType.INSTANCE, text).getNode();
    String tree = dump(root);
    assertTrue(errors(root).isEmpty(), tree);
    assertTrue(tree.contains("  IMPORT_DECLARATION\n"), tree);
    // An exported const is still a var statement; the export keyword sits in an attribute list as
    // its first child.
    assertTrue(tree.contains("  VAR_STATEMENT\n    ATTRIBUTE_LIST\n      'export'\n"), tree);
  }

  @Test
  void aVariableMayBeNamedUsing() throws Exception {
    // using is accepted as a plain variable name, with no error element.
    ASTNode root = parse("u.js", JavaScriptFileType.INSTANCE, "let using = 1;\n").getNode();
    assertTrue(errors(root).isEmpty(), dump(root));
  }

  @Test
  void jsxElementIsAnXmlLiteral() throws Exception {
    String text = "const el = <div className=\"a\">{name}</div>;\n";
    ASTNode root = parse("a.jsx", JavaScriptFileType.INSTANCE, text).getNode();
    String tree = dump(root);
    // A JSX element in a .jsx file parses as an XML literal expression, and the text survives
    // unchanged.
    assertTrue(tree.contains("JSX_XML_LITERAL_EXPRESSION"), tree);
    assertTrue(errors(root).isEmpty(), tree);
    assertEquals(text, root.getText());
  }

  @Test
  void jsxEndTagMustMatchItsStartTag() throws Exception {
    // The start tag a.b is closed by a.c.
    String text = "const el = <a.b href=\"x\"><i></i></a.c>;\n";
    ASTNode root = parse("c.jsx", JavaScriptFileType.INSTANCE, text).getNode();
    List<PsiErrorElement> errors = errors(root);
    // Exactly one error, naming the start tag the end tag should match.
    assertEquals(1, errors.size(), dump(root));
    assertEquals("End tag 'a.b' expected", errors.get(0).getErrorDescription());
  }

  @Test
  void syntaxErrorIsReportedAtItsPlace() throws Exception {
    String text = "var x = 1;\nvar = 5;\n";
    ASTNode root = parse("bad.js", JavaScriptFileType.INSTANCE, text).getNode();
    List<PsiErrorElement> errors = errors(root);
    assertFalse(errors.isEmpty(), dump(root));
    // The second statement lacks a name; the error starts at '= 5', offset 15, where the name was
    // expected, and the root text still equals the source.
    assertEquals(text.indexOf("= 5"), ((ASTNode)errors.get(0)).getStartOffset(), dump(root));
    assertEquals("Variable name expected", errors.get(0).getErrorDescription());
    assertEquals(text, root.getText());
  }

  @Test
  void javaScript18TakesAnExpressionAsFunctionBodyWherePlainJavaScriptWantsABlock() throws Exception {
    String text = "var sq = function(x) x * x;\n";
    // A light virtual file with the JavaScript 1.8 language is wrapped in a view provider over a
    // project in a fresh temporary folder, so that language's parser definition can build the
    // file.
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(new HostProject(Files.createTempDirectory("js18"))),
      new LightVirtualFile("a.js", JavaScriptSupportLoader.JAVASCRIPT_1_8, text), false);
    ASTNode js18 = LanguageParserDefinitions.INSTANCE.forLanguage(JavaScriptSupportLoader.JAVASCRIPT_1_8).createFile(viewProvider).getNode();
    assertTrue(errors(js18).isEmpty(), dump(js18));
    // The expression body x * x follows the parameter list as a binary expression at the same
    // depth, with no block statement between.
    assertTrue(dump(js18).contains("        PARAMETER_LIST\n          '('\n          FORMAL_PARAMETER\n            'x'\n          ')'\n" +
                                   "        BINARY_EXPRESSION\n"), dump(js18));

    // Parsed as plain JavaScript, the same text reports a missing block first.
    List<PsiErrorElement> errors = errors(parse("b.js", JavaScriptFileType.INSTANCE, text).getNode());
    assertEquals("'{' expected", errors.get(0).getErrorDescription());
    // The error starts where the block should open, at x * x, offset 21.
    assertEquals(text.indexOf("x * x"), ((ASTNode)errors.get(0)).getStartOffset());
  }
}
