/*
 * Edits the document text of a declaration's attribute list to change its access level, without
 * rebuilding PSI. getKeyword turns the namespace or the access type into the text to write, or
 * into null, which means the keyword is removed; getText names the action from that value, and
 * invoke applies it. invoke handles three cases: an existing access token is replaced or deleted;
 * a missing one is inserted before the attribute list or after its last decorator; and with
 * neither a token nor a keyword the text is left unchanged. The document is committed at the end
 * so the PSI matches the edited text.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets the access level of a declaration: replaces its access keyword, writes one where none is, or (for no level or
 * package-local) removes it. A namespace, where given, is written in place of the keyword.
 */
public class JSSetElementVisibilityFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * Access level to set; null or PACKAGE_LOCAL means the access keyword is removed, unless a
   * namespace is given.
   */
  private final @Nullable JSAttributeList.AccessType myVisibility;
  /**
   * When non-null, this is written as it stands and takes precedence over myVisibility.
   */
  private final @Nullable String myNamespace;

  public JSSetElementVisibilityFix(@NotNull JSAttributeListOwner owner, @Nullable JSAttributeList.AccessType visibility, @Nullable String namespace) {
    super(owner);
    myVisibility = visibility;
    myNamespace = namespace;
  }

  private @Nullable String getKeyword() {
    if (myNamespace != null) return myNamespace;
    // The enum constant's name, lower-cased, is the keyword (PUBLIC becomes public); PACKAGE_LOCAL
    // has no keyword of its own, so it maps to null like a missing level.
    return myVisibility == null || myVisibility == JSAttributeList.AccessType.PACKAGE_LOCAL ? null : StringUtil.toLowerCase(myVisibility.name());
  }

  @Override
  public @NotNull String getText() {
    String keyword = getKeyword();
    // A null keyword means the fix removes the modifier, so the message switches from set to
    // remove.
    return keyword != null ? JavaScriptBundle.message("javascript.fix.set.visibility", keyword) : JavaScriptBundle.message("javascript.fix.remove.visibility");
  }

  @Override
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message("javascript.fix.change.visibility");
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    // The start element is the owner given to the constructor, so the cast holds.
    JSAttributeListOwner owner = (JSAttributeListOwner)startElement;
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return;
    String keyword = getKeyword();
    JSAttributeList attributeList = owner.getAttributeList();
    // Only the first access-modifier token of the list is looked at; a missing attribute list
    // counts as having none.
    ASTNode access = attributeList != null ? attributeList.getNode().findChildByType(JSTokenTypes.ACCESS_MODIFIERS) : null;
    if (access != null) {
      int start = access.getTextRange().getStartOffset();
      int end = access.getTextRange().getEndOffset();
      if (keyword != null) {
        document.replaceString(start, end, keyword);
      }
      else {
        CharSequence text = document.getCharsSequence();
        while (end < text.length() && text.charAt(end) == ' ') end++;
        document.deleteString(start, end);
      }
    }
    else if (keyword != null) {
      // An attribute list with no text gives no usable position, so the owner's own start offset
      // is used instead.
      int offset = attributeList != null && attributeList.getTextLength() > 0
                   ? attributeList.getTextRange().getStartOffset() : owner.getTextRange().getStartOffset();
      ES6Decorator[] decorators = PsiTreeUtil.getChildrenOfType(attributeList, ES6Decorator.class);
      if (decorators != null) {
        CharSequence text = document.getCharsSequence();
        // Decorators come before the access keyword, so the keyword goes after the last decorator
        // and past the whitespace that follows it: "@Dec\n foo()" becomes "@Dec\n public foo()".
        offset = decorators[decorators.length - 1].getTextRange().getEndOffset();
        while (offset < text.length() && Character.isWhitespace(text.charAt(offset))) offset++;
      }
      // The trailing space separates the keyword from the text that follows it.
      document.insertString(offset, keyword + " ");
    }
    // The commit lets later PSI reads see the edited text.
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }
}
