/*
 * Parses a JavaScript snippet into an in-memory PSI file and checks how JSDocReferenceResolver
 * resolves dotted names written in the file's JSDoc comment. The comment helper builds the file
 * over a HostProject rooted in the temporary directory and returns its first JSDoc comment. The
 * names helper turns each resolved element into a string, so that every assertion compares plain
 * name lists.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A dotted name written in a JSDoc comment resolved through the qualified-name resolver: the first part among the
 * declarations around the comment, the next ones inside what the previous resolved to; a part that matches nothing fails
 * the whole name.
 */
class JSDocReferenceResolverTest {
  @TempDir
  Path dir;

  @Test
  void dottedNameResolvesThroughTheDeclarations() {
    JSDocComment comment = comment("var shapes = {circle: {area: 1}};\n/** @type {shapes.circle.area} */\nvar c;\n");
    // Only this single-part lookup passes true as the second constructor argument; the dotted
    // lookups pass false.
    assertEquals(List.of("shapes"), names(new JSDocReferenceResolver(comment, true, false).resolveQualifiedName("shapes")));
    Collection<PsiElement> circle = new JSDocReferenceResolver(comment, false, false).resolveQualifiedName("shapes.circle");
    assertEquals(List.of("circle"), names(circle));
    assertEquals(List.of("area"), names(new JSDocReferenceResolver(comment, false, false).resolveQualifiedName("shapes.circle.area")));
    // The object has no square property, so the lookup stops at the second part and returns an
    // empty list rather than a partial result such as shapes.
    assertEquals(List.of(), names(new JSDocReferenceResolver(comment, false, false).resolveQualifiedName("shapes.square.area")));
  }

  private JSDocComment comment(String text) {
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(JavaScriptFileType.INSTANCE.getLanguage()).createFile(
      new SingleRootFileViewProvider(PsiManager.getInstance(new HostProject(dir)),
                                     new LightVirtualFile("shapes.js", JavaScriptFileType.INSTANCE, text), false));
    // The snippet holds a single doc comment, so the first JSDocComment found in the tree is the
    // one written before var c.
    return PsiTreeUtil.findChildOfType(file, JSDocComment.class);
  }

  private static List<String> names(Collection<PsiElement> elements) {
    List<String> names = new ArrayList<>();
    for (PsiElement element : elements) {
      // An element that has no name falls back to its source text, so the result always has one
      // string per resolved element.
      names.add(element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : element.getText());
    }
    return names;
  }
}
