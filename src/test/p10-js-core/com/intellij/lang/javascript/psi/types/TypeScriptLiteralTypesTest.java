package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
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
 * Job: types of a .ts file read back. A variable declared with a union of string, number or boolean literal types has that
 * union; a literal and an enum member used as expressions have their literal type and their member's type, named by enum and
 * member. A JSDoc function type in braces with its return type, or with a this type, is read as a function type.
 */
class TypeScriptLiteralTypesTest {
  @TempDir
  Path dir;

  @Test
  void literalTypesAndEnumMembersAreTyped() {
    List<JSType> types = expressionTypes("enum E { A }\nlet x: 'a' | \"b\" | -1.5;\nx;\nE.A;\n2;\n");
    assertEquals("\"a\" | \"b\" | -1.5", types.get(0).getTypeText());
    assertEquals("E.A", types.get(1).getTypeText());
    assertTrue(((JSTypeImpl)types.get(1)).resolveType().isEnumLiteral());
    assertEquals(2.0, ((JSNumberLiteralTypeImpl)types.get(2)).getLiteral());
  }

  @Test
  void booleanLiteralTypesAreTyped() {
    List<JSType> types = expressionTypes("let x: true;\nx;\nfalse;\n");
    assertEquals(Boolean.TRUE, ((JSBooleanLiteralTypeImpl)types.get(0)).getLiteral());
    assertEquals(Boolean.FALSE, ((JSBooleanLiteralTypeImpl)types.get(1)).getLiteral());
  }

  @Test
  void jsDocFunctionTypesAreRead() {
    HostProject project = new HostProject(dir);
    JSFunctionType callback = (JSFunctionType)JSTypeParser.createTypeFromJSDoc(project, "{function(string): void}", JSTypeSource.EMPTY);
    assertEquals("void", callback.getReturnType().getTypeText());
    JSFunctionType method = (JSFunctionType)JSTypeParser.createTypeFromJSDoc(project, "{function(this:Foo, number)}", JSTypeSource.EMPTY);
    assertEquals("Foo", method.getThisType().getTypeText());
  }

  private List<JSType> expressionTypes(String text) {
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(
      PsiManager.getInstance(new HostProject(dir)), new LightVirtualFile("a.ts", TypeScriptFileType.INSTANCE, text), false);
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(TypeScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider);
    return PsiTreeUtil.findChildrenOfType(file, JSExpressionStatement.class).stream()
      .map(statement -> JSResolveUtil.getExpressionJSType(statement.getExpression())).toList();
  }
}
