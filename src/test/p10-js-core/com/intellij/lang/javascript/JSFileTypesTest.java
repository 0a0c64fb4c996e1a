/*
 * Writes one array-destructuring declaration into five files that differ only in extension, one of
 * them the two-part "js.flow", and opens the folder as a project through the launcher. Each file
 * is then checked three ways: its virtual file's type, its PSI language, and its parse result,
 * which must contain a variable statement and no error element.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.ecmascript6.JSXHarmonyFileType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import host.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The file types registered for the dialects claim the files of an opened project by name, and each file gets its
 * dialect's language and a tree from that language's parser.
 */
class JSFileTypesTest {
  @Test
  void filesOfAProjectGetTheirDialectsFileTypeAndTree(@TempDir Path folder) throws IOException {
    // Map.of gives no fixed iteration order, so files are written and checked in an unspecified
    // order; each check stands alone, so the order does not matter.
    Map<String, LanguageFileType> types = Map.of(
      "a.ts", TypeScriptFileType.INSTANCE,
      "b.tsx", TypeScriptJSXFileType.INSTANCE,
      "c.js.flow", FlowJSFileType.INSTANCE,
      "d.jsx", JSXHarmonyFileType.INSTANCE,
      "e.es6", ES6FileType.INSTANCE);
    // Files are written before Launcher.run, because findFileByNioFile below only looks up files
    // and does not refresh the file system.
    for (String name : types.keySet()) Files.writeString(folder.resolve(name), "let [x] = [1];\n");
    Project project = Launcher.run(new String[]{folder.toString()}).getProject();

    for (Map.Entry<String, LanguageFileType> entry : types.entrySet()) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve(entry.getKey()));
      // Each assertion passes the file name as its message, so a failure names the dialect that
      // broke.
      assertSame(entry.getValue(), file.getFileType(), entry.getKey());
      PsiFile psi = PsiManager.getInstance(project).findFile(file);
      assertSame(entry.getValue().getLanguage(), psi.getLanguage(), entry.getKey());
      // A JSVarStatement with no PsiErrorElement shows that each dialect's parser accepted "let
      // [x] = [1];" in full.
      assertNotNull(PsiTreeUtil.findChildOfType(psi, JSVarStatement.class), entry.getKey());
      assertNull(PsiTreeUtil.findChildOfType(psi, PsiErrorElement.class), entry.getKey());
    }
  }
}
