/*
 * Parses a small JavaScript text into an AST without writing a file and collects its block
 * statements in document order. It then checks the registered statement-group selectioner against
 * them. The selectioner accepts a block but not the block's first child. For the block spread over
 * several lines it returns exactly one range, the full lines between the braces, and for the block
 * on one line it returns none.
 */
package com.intellij.lang.javascript.syntaxSelection;

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import host.PlainDocument;
import host.PlainEditor;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Extend Selection offers the full lines inside a parsed block's braces.
 */
class JavaScriptStatementGroupSelectionerTest {
  @Test
  void selectsTheLinesBetweenTheBraces() throws Exception {
    HostProject project = new HostProject(Files.createTempDirectory("js-selection-test"));
    String text = "function f() { // start\n  a();\n  b();\n}\nfunction g() { c(); }\n";
    // The LightVirtualFile holds the text in memory, so nothing has to be written to the temporary
    // directory for the parser to run.
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(PsiManager.getInstance(project),
      new LightVirtualFile("a.js", JavaScriptFileType.INSTANCE, text), false);
    ASTNode root = new JavascriptParserDefinition().createFile(viewProvider).getNode();
    List<ASTNode> blocks = new java.util.ArrayList<>();
    collect(root, blocks);
    // The blocks are the bodies of f and g, in that order, because collect walks the tree
    // depth-first from the first child.
    assertEquals(2, blocks.size());

    ExtendWordSelectionHandler handler = ExtendWordSelectionHandler.EP_NAME.getExtensionList().stream()
      .filter(JavaScriptStatementGroupSelectioner.class::isInstance).findFirst().orElseThrow();
    PlainEditor editor = new PlainEditor(new PlainDocument(text), project, null, false);
    PsiElement block = blocks.get(0).getPsi();
    assertTrue(handler.canSelect(block));
    // The first child node of the block is its opening brace, which the handler refuses.
    assertFalse(handler.canSelect(blocks.get(0).getFirstChildNode().getPsi()));
    List<TextRange> ranges = handler.select(block, text, text.indexOf("a()"), editor);
    assertEquals(1, ranges.size());
    // The trailing line comment after the opening brace is left out: the range starts on the next
    // line and ends after the newline of b();, so the closing brace is excluded.
    assertEquals("  a();\n  b();\n", ranges.get(0).substring(text));
    // a block on one line has no full line inside its braces
    assertTrue(handler.select(blocks.get(1).getPsi(), text, text.indexOf("c()"), editor).isEmpty());
  }

  /**
   * A pre-order walk adds a node before its children, so an outer block comes before any block
   * nested in it.
   */
  private static void collect(ASTNode node, List<ASTNode> result) {
    if (node.getElementType() == JSElementTypes.BLOCK_STATEMENT) result.add(node);
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) collect(child, result);
  }
}
