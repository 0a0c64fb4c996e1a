/*
 * Covers both routes from a triple-slash reference comment to its target file: the static lookup
 * findReferencedFile applied to one comment, and the references the comment gets from the
 * registered contributor. Each test writes real files into the JUnit temporary directory and loads
 * them through LocalFileSystem, so the path in the comment names a file that actually exists
 * beside the source.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A {@code /// <reference path>} comment of a TypeScript file refers, through the registered reference contributor, to
 * the file it names beside it.
 */
class TypeScriptReferenceContributorTest {
  @TempDir
  Path dir;

  @Test
  void aReferencePathCommentLeadsToTheFile() throws Exception {
    Files.writeString(dir.resolve("lib.d.ts"), "declare let x: number;\n");
    Path main = Files.writeString(dir.resolve("main.ts"), "/// <reference path=\"lib.d.ts\" />\n// <reference path=\"lib.d.ts\" />\nx;\n");
    // findFile builds the PSI of the file just written, through a PsiManager of a HostProject
    // rooted at the same directory.
    PsiFile file = PsiManager.getInstance(new HostProject(dir)).findFile(LocalFileSystem.getInstance().findFileByNioFile(main));
    // findChildrenOfType walks the tree depth-first, so the comments come in source order: index 0
    // is the triple-slash line and index 1 the double-slash one.
    List<PsiComment> comments = List.copyOf(PsiTreeUtil.findChildrenOfType(file, PsiComment.class));
    assertEquals("lib.d.ts", TypeScriptReferenceContributor.findReferencedFile(comments.get(0)).getName());
    // two slashes make no directive
    assertNull(TypeScriptReferenceContributor.findReferencedFile(comments.get(1)));
  }

  @Test
  void theCommentsReferencesFromTheRegisteredContributorResolveToTheFile() throws Exception {
    Files.writeString(dir.resolve("lib.d.ts"), "declare let x: number;\n");
    Path ts = Files.writeString(dir.resolve("main.ts"), "/// <reference path=\"lib.d.ts\" />\n");
    Path js = Files.writeString(dir.resolve("main.js"), "/// <reference path=\"lib.d.ts\" />\n");
    PsiManager manager = PsiManager.getInstance(new HostProject(dir));
    PsiReference[] references =
      PsiTreeUtil.findChildOfType(manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(ts)), PsiComment.class).getReferences();
    // The comment can carry more than one reference; the test takes the last one and expects it to
    // resolve to the PsiFile of lib.d.ts.
    assertEquals("lib.d.ts", ((PsiFile)references[references.length - 1].resolve()).getName());
    // the directive is TypeScript's: a JavaScript comment gets no reference
    PsiComment jsComment = PsiTreeUtil.findChildOfType(manager.findFile(LocalFileSystem.getInstance().findFileByNioFile(js)), PsiComment.class);
    assertEquals(0, jsComment.getReferences().length);
  }
}
