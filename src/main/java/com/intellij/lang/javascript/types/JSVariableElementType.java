package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSVariableBaseImpl;
import com.intellij.lang.javascript.psi.impl.JSVariableImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSVariableStubImpl;
import com.intellij.lang.javascript.psi.util.JSTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.tree.IElementType;

import java.io.IOException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Stub element type for plain variables; local variables are kept in stubs but not added to the
 * symbol index.
 */
public class JSVariableElementType extends JSStubElementType<JSVariableStub<JSVariable>, JSVariable> {
  public JSVariableElementType() {
    super("VARIABLE");
  }

  public JSVariableElementType(@NonNls String debugName) {
    super(debugName);
  }

  @Override
  @NotNull
  public JSVariableStub<JSVariable> createStub(final @NotNull JSVariable psi, final StubElement parentStub) {
    // The final argument 0 is passed to the stub as given.
    return new JSVariableStubImpl<>(psi, parentStub, this, 0);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    return shouldCreateStubForVariable(node);
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new JSVariableImpl<>(node);
  }

  @NotNull
  @Override
  public JSVariableStub<JSVariable> deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSVariableStubImpl<>(dataStream, parentStub, this);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull JSVariable psi) {
    // Only non-local variables go into the symbol index.
    return !psi.isLocal();
  }

  /**
   * A variable outside a VAR_STATEMENT always gets a stub. Inside one, the first enclosing
   * function or class found decides. Otherwise block-scoped variables below the top of the file need
   * an initializer whose type cannot be inlined.
   */
  public static boolean shouldCreateStubForVariable(@NotNull ASTNode node) {
    ASTNode variableNode = node.getTreeParent();
    if (variableNode == null || variableNode.getElementType() != JSStubElementTypes.VAR_STATEMENT) {
      return true;
    }

    ASTNode initializer;

    // Set when a function is found before any class, so the block-scope shortcut below is skipped.
    boolean cannotBeMoved = false;
    var parent = variableNode;

    while (parent != null) {
      var parentType = parent.getElementType();
      // a variable inside a function body gets a stub only if it is documented
      if (JSElementTypes.FUNCTIONS.contains(parentType)) {
        ASTNode docComment = node.findChildByType(JSStubElementTypes.DOC_COMMENT);
        if (docComment == null) {
          // The doc comment may sit on the var statement rather than on the variable.
          docComment = node.getTreeParent().findChildByType(JSStubElementTypes.DOC_COMMENT);
        }

        // A doc comment node with no children counts as undocumented.
        if (docComment != null && docComment.getFirstChildNode() != null) {
          return true;
        }
        cannotBeMoved = true;
        break;
      }
      else if (JSExtendedLanguagesTokenSetProvider.CLASSES.contains(parentType)) {
        // Class members are always stubbed.
        return true;
      }
      parent = parent.getTreeParent();
    }

    // A variable that is not block scoped and not inside a function is always stubbed, and so is one whose
    // statement stands at the top of the file (a module's top-level const may be exported).
    if (!cannotBeMoved && (!JSVariableBaseImpl.hasBlockScope(node) || variableNode.getTreeParent().getPsi() instanceof PsiFile)) {
      return true;
    }

    if (((initializer = JSTreeUtil.getInitializerNode(node)) != null)) {
      // A stub is needed only when the initializer's type cannot be inlined.
      return !JSSymbolUtil.typeMayBeInlined(initializer);
    }
    return false;
  }
}
