package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.ICustomParsingType;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Script embedded in another file (as an HTML script tag holds it) is a lazily parsed node of an embedded-content
 * element type: parsed on first access in its type's dialect, with the HTML comment wrapping it kept out of the script.
 */
class JSEmbeddedContentElementTypeTest {
  @TempDir
  Path dir;

  @Test
  void scriptInAnHtmlCommentParsesInTheDialectOfItsType() {
    String script = "\n<!--\nlet a: number = 1;\n-->\n";
    ASTNode chameleon = embed(JSStubElementTypes.TS_EMBEDDED_CONTENT, script);
    JSEmbeddedContent content = (JSEmbeddedContent)chameleon.getPsi();

    JSSourceElement[] statements = content.getStatementListItems();
    assertEquals(1, statements.length);
    assertEquals("a", ((JSVarStatement)statements[0]).getVariables()[0].getName());
    // a type annotation parses: the block is parsed as TypeScript, the dialect of its element type
    assertEquals("number", ((JSVarStatement)statements[0]).getVariables()[0].getTypeElement().getText());
    assertEquals(List.of("<!--", "-->"), texts(chameleon, JSTokenTypes.XML_STYLE_COMMENT));
    assertEquals(script, chameleon.getText());
  }

  /** The embedded content node put into a JavaScript file's tree, as a host file's parser puts it into its own. */
  private ASTNode embed(Object type, String script) {
    PsiFile file = LanguageParserDefinitions.INSTANCE.forLanguage(JavaScriptFileType.INSTANCE.getLanguage()).createFile(
      new SingleRootFileViewProvider(PsiManager.getInstance(new HostProject(dir)),
                                     new LightVirtualFile("page.js", JavaScriptFileType.INSTANCE, ""), false));
    ASTNode chameleon = ((ICustomParsingType)type).parse(script, text -> text);
    ((CompositeElement)file.getNode()).rawAddChildren((TreeElement)chameleon);
    return chameleon;
  }

  private static List<String> texts(ASTNode node, Object type) {
    List<String> texts = new ArrayList<>();
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) texts.add(child.getText());
    }
    return texts;
  }
}
