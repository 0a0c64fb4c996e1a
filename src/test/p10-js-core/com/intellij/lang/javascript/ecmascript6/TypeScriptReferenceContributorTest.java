package com.intellij.lang.javascript.ecmascript6;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 17: a {@code /// <reference path>} comment of a TypeScript file refers, through the registered reference contributor, to
 * the file it names beside it.
 */
class TypeScriptReferenceContributorTest {
  @TempDir
  Path dir;

  @Test
  void aReferencePathCommentLeadsToTheFile() throws Exception {
    Files.writeString(dir.resolve("lib.d.ts"), "declare let x: number;\n");
    Path main = Files.writeString(dir.resolve("main.ts"), "/// <reference path=\"lib.d.ts\" />\n// <reference path=\"lib.d.ts\" />\nx;\n");
    PsiFile file = PsiManager.getInstance(new HostProject(dir)).findFile(LocalFileSystem.getInstance().findFileByNioFile(main));
    List<PsiComment> comments = List.copyOf(PsiTreeUtil.findChildrenOfType(file, PsiComment.class));
    assertEquals("lib.d.ts", TypeScriptReferenceContributor.findReferencedFile(comments.get(0)).getName());
    // two slashes make no directive
    assertNull(TypeScriptReferenceContributor.findReferencedFile(comments.get(1)));
  }
}
