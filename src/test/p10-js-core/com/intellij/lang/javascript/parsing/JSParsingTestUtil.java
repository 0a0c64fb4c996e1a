/*
 * Shared helpers for the parsing tests. parse builds an in-memory file from a name, a file type
 * and a text; dump renders the resulting AST as indented text; errors gathers its error elements.
 * All parses run against one project, created lazily in a temporary directory and held in a static
 * field for the rest of the run.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a file through the parser definition registered for its language and prints its tree.
 */
final class JSParsingTestUtil {
  private static HostProject ourProject;

  private JSParsingTestUtil() {
  }

  static PsiFile parse(String name, LanguageFileType fileType, String text) throws IOException {
    // The first call creates the project and every later call reuses it, so files from different
    // tests share one PsiManager.
    if (ourProject == null) ourProject = new HostProject(Files.createTempDirectory("js-parsing-test"));
    Language language = fileType.getLanguage();
    SingleRootFileViewProvider viewProvider =
      new SingleRootFileViewProvider(PsiManager.getInstance(ourProject), new LightVirtualFile(name, fileType, text), false);
    // The parser definition is chosen by the file type's language, so passing the TypeScript file
    // type selects the TypeScript parser.
    return LanguageParserDefinitions.INSTANCE.forLanguage(language).createFile(viewProvider);
  }

  /** The inner nodes, one a line, indented by depth, with the text of each leaf that is no white space. */
  static String dump(ASTNode node) {
    StringBuilder out = new StringBuilder();
    dump(node, 0, out);
    return out.toString();
  }

  private static void dump(ASTNode node, int depth, StringBuilder out) {
    // A node without children is a leaf, except an error element, which is printed as an inner
    // node even when empty so its description shows.
    if (node.getFirstChildNode() == null && !(node instanceof PsiErrorElement)) {
      // Blank leaves are skipped, so whitespace never shows; a leaf x at depth 2 prints as four
      // spaces followed by 'x' in single quotes.
      if (!node.getText().isBlank()) out.append("  ".repeat(depth)).append('\'').append(node.getText()).append("'\n");
      return;
    }
    out.append("  ".repeat(depth)).append(node.getElementType().getDebugName());
    if (node instanceof PsiErrorElement) out.append(": ").append(((PsiErrorElement)node).getErrorDescription());
    out.append('\n');
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) dump(child, depth + 1, out);
  }

  /**
   * Visits a node before its children and the children left to right, so the errors come back in
   * document order.
   */
  static List<PsiErrorElement> errors(ASTNode node) {
    List<PsiErrorElement> result = new ArrayList<>();
    if (node instanceof PsiErrorElement) result.add((PsiErrorElement)node);
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) result.addAll(errors(child));
    return result;
  }
}
