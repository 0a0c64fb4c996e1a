/*
 * Parses a TypeScript interface with one method and an empty class that implements it, then has
 * TypeScriptImplementMembersFix and OverrideMethodsFix build method text for that class. Each fix
 * is subclassed so that getElementsToProcess returns only the interface method. buildFunctionText
 * is then compared with the expected source string.
 */
package com.intellij.lang.javascript.generation;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.validation.fixes.TypeScriptImplementMembersFix;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import host.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OverrideMethodsFixTest {
  // The method of a parsed TypeScript interface is one of its functions, and is implemented
  // or overridden in a class with its signature.
  @Test
  void interfaceMethodIsImplementedAndOverridden(@TempDir Path folder) throws Exception {
    // The signature has both an optional parameter and a rest parameter, so both forms must
    // survive into the generated text.
    String text = "interface I {\n  size(limit?: number, ...keys: string[]): number;\n}\nclass C implements I {\n}\n";
    var file = LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(folder.resolve("a.ts"), text));
    Project project = Launcher.run(new String[]{folder.toString()}).getProject();
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    TypeScriptInterface anInterface = PsiTreeUtil.findChildOfType(psiFile, TypeScriptInterface.class);
    // Exactly one function is expected, so index 0 below is the size method.
    assertEquals(1, anInterface.getFunctions().length);
    TypeScriptFunction method = (TypeScriptFunction)anInterface.getFunctions()[0];
    // Chosen by name, so the target is class C and no other JSClass in the file.
    JSClass target = PsiTreeUtil.findChildrenOfType(psiFile, JSClass.class).stream().filter(c -> "C".equals(c.getName())).findFirst().get();

    TypeScriptImplementMembersFix implement = new TypeScriptImplementMembersFix(target, false) {
      @Override
      public Set<TypeScriptFunction> getElementsToProcess() {
        return Set.of(method);
      }
    };
    // The implementation keeps the whole signature, parameter types and return type included, and
    // its body throws instead of returning a value.
    assertEquals("size(limit?: number, ...keys: string[]): number {\nthrow new Error(\"Method not implemented.\");\n}",
                 implement.buildFunctionText(method, null));
    OverrideMethodsFix override = new OverrideMethodsFix(target) {
      @Override
      public Set<JSQualifiedNamedElement> getElementsToProcess() {
        return Set.of((JSQualifiedNamedElement)method);
      }
    };
    // The override keeps the signature but calls super.size with plain argument names: limit is
    // passed as it is, and keys is spread back with ..., so the rest parameter stays a rest
    // argument.
    assertEquals("size(limit?: number, ...keys: string[]): number {\nreturn super.size(limit, ...keys);\n}",
                 override.buildFunctionText((JSQualifiedNamedElement)method, null));
  }
}
