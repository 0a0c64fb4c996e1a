package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag;
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocCommentImpl;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Quick documentation and the comment fixer read a doc comment by its tags: types, parameter names, and the places where the comment fixer edits.
 */
class JSDocCommentTagsTest {
  @Test
  void readsTheTagsOfADocComment() {
    String text = "/**\n * Sums.\n * @param {number} a first\n * @param [b=2] second\n * @returns {Array.<{x: number}>} the sum\n */";
    JSDocComment docComment = docComment(text);

    JSDocTag[] tags = docComment.getTags();
    assertEquals(3, tags.length);
    assertTrue(tags[0].is(JSDocBlockTags.PARAM));
    assertEquals("a", tags[0].getNamepathText());
    assertEquals("number", tags[0].getTypeText());
    // an optional parameter with a default value is named without the brackets and the value
    assertEquals("b", tags[1].getNamepathText());
    assertNull(tags[1].getTypeText());
    assertNull(tags[1].getValue());
    assertTrue(tags[2].is(JSDocBlockTags.RETURNS));
    assertEquals("Array.<{x: number}>", docComment.getReturnType());

    // the fixer replaces a tag's value (its type in braces) at these offsets in the comment's text
    assertEquals("@returns {Array.<{x: number}>} the sum", tags[2].getText());
    assertEquals(text.indexOf("@returns"), tags[2].getStartOffsetInParent());
    assertEquals("{Array.<{x: number}>}", tags[2].getValue().getText());
    assertEquals("@param [b=2] second", tags[2].getPrevSibling().getText());
    assertNull(tags[2].getNextSibling());
  }

  @Test
  void typedefsAndTypesWithoutBraces() {
    JSDocComment typedefs = docComment("/** @typedef {{id: string}} Item\n * @typedef {number} */");
    assertEquals(List.of(Pair.create("Item", "{id: string}"), Pair.create("", "number")), typedefs.getTypedefs());
    assertNotNull(typedefs.getIndexingData());

    JSDocComment type = docComment("/** @type string\n * @enum {string} */");
    assertEquals("string", type.getType());
    assertEquals("string", type.getEnumType());
    assertNull(type.getThisType());
    assertNull(type.getIndexingData());
  }

  private static JSDocComment docComment(String text) {
    CompositeElement node = new CompositeElement(JSTokenTypes.DOC_COMMENT);
    node.rawAddChildren(new LeafPsiElement(JSDocTokenTypes.DOC_COMMENT_DATA, text));
    return new JSDocCommentImpl(node);
  }
}
