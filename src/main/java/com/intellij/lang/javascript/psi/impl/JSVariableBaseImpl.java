package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSDestructuringContext;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.lang.javascript.psi.stubs.impl.JSNamedObjectStubBase;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a variable: the base of variables, fields and parameters of every dialect.
 */
public class JSVariableBaseImpl<T extends JSVariableStub<? extends P>, P extends JSVariable> extends JSStubElementImpl<T> implements JSFieldVariable, JSElementBase, JSCachingTypeOwner, JSAttributeListOwner {
  /** The tokens that may spell a variable's name. */
  public static final TokenSet IDENTIFIER_TOKENS_SET = JSKeywordSets.IDENTIFIER_NAMES;

  public JSVariableBaseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSVariableBaseImpl(@NotNull T stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSVariable(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public boolean isLocal() {
    for (ASTNode parent = getNode().getTreeParent(); parent != null; parent = parent.getTreeParent()) {
      if (JSElementTypes.FUNCTIONS.contains(parent.getElementType())) return true;
    }
    return false;
  }

  @Override
  public boolean isConst() {
    ASTNode statement = getStatementNode(getNode());
    return statement != null && JSElementTypes.VAR_STATEMENTS.contains(statement.getElementType())
           && statement.findChildByType(JSTokenTypes.CONST_KEYWORD) != null;
  }

  @Override
  public @Nullable String getName() {
    return doGetName();
  }

  /** The name, from the stub where the element has one, else from its identifier. */
  protected @Nullable String doGetName() {
    T stub = getStub();
    if (stub instanceof JSNamedObjectStubBase) return ((JSNamedObjectStubBase<?>)stub).getName();
    ASTNode name = getNode().findChildByType(IDENTIFIER_TOKENS_SET);
    return name != null ? name.getText() : null;
  }

  /** The name a name node spells; a computed name is read without its quotes. */
  protected @Nullable String getResultNameFromNameNode(@Nullable ASTNode nameNode, boolean computedExpression) {
    if (nameNode == null) return null;
    return computedExpression ? StringUtil.unquoteString(nameNode.getText()) : nameNode.getText();
  }

  protected @Nullable PsiElement findNameIdentifier() {
    return getNameIdentifier();
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    ASTNode nameNode = getNode().findChildByType(IDENTIFIER_TOKENS_SET);
    if (nameNode == null) throw new IncorrectOperationException("A variable without a name is not renamed: " + name);
    nameNode.getPsi().replace(JSChangeUtil.createTokenElement(this, name.startsWith("#") ? JSTokenTypes.PRIVATE_IDENTIFIER : JSTokenTypes.IDENTIFIER, name));
    return this;
  }

  @Override
  public @Nullable String getQualifiedName() {
    return getName();
  }

  @Override
  public @NotNull JSContext getJSContext() {
    // a class field declared static belongs to the class
    JSAttributeList attributeList = this instanceof JSField ? ((JSField)this).getAttributeList() : null;
    return attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.STATIC) ? JSContext.STATIC : JSContext.INSTANCE;
  }

  @Override
  public @NotNull JSAttributeList.AccessType getAccessType() {
    return calcAccessType();
  }

  protected @NotNull JSAttributeList.AccessType calcAccessType() {
    return JSAttributeList.AccessType.PUBLIC;
  }

  /** The modifiers written before the variable; a variable's stand on its statement. */
  public @Nullable JSAttributeList getAttributeList() {
    JSAttributeList list = PsiTreeUtil.getChildOfType(this, JSAttributeList.class);
    return list != null ? list : PsiTreeUtil.getChildOfType(getParent(), JSAttributeList.class);
  }

  /**
   * Whether the variable names its namespace by its place: it stands at file level or directly in a namespace or module
   * declaration, not inside a function or class.
   */
  public boolean isNamespaceExplicitlyDeclared() {
    PsiElement scope = JSUseScopeProvider.getLexicalScopeOrFile(this);
    return scope instanceof PsiFile || scope instanceof TypeScriptModule;
  }

  /** Whether searches for the variable's uses keep to its own file: so for a local variable. */
  protected boolean useLocalSearchScope(@Nullable PsiElement parent) {
    return isLocal();
  }

  /** Whether the variable's type may be taken from its JSDoc comment. */
  public boolean useTypesFromJSDoc() {
    return true;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    return null;
  }

  /** The type written after the name ({@code let x: number}); null where none is written. */
  @Override
  public @Nullable JSTypeDeclaration getTypeElement() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSTypeDeclaration) return (JSTypeDeclaration)child;
      if (child instanceof JSExpression) return null;
    }
    return null;
  }

  @Override
  public @Nullable JSType getJSType() {
    return doGetExplicitlyDeclaredType();
  }

  /** A plain variable's declared type is read from its tree; its stub keeps none. */
  @Override
  public @Nullable JSType calculateDeclarationTypeStubSafe() {
    return null;
  }

  /** The type of a name in a destructuring pattern: the part of the initializer's type that the pattern picks. */
  protected @Nullable JSType applyDestructuringForInitializer(@NotNull JSDestructuringContext context, @Nullable JSType initializerType) {
    return context.applyToOuterType(initializerType);
  }

  /** The type read from the written type element; null where none is written. */
  public @Nullable JSType doGetExplicitlyDeclaredType() {
    JSTypeDeclaration typeElement = getTypeElement();
    if (typeElement == null) return null;
    return JSTypeParser.createType(getProject(), typeElement.getText(), JSTypeSourceFactory.createTypeSource(this, true));
  }

  @Override
  public @Nullable JSExpression getInitializer() {
    ASTNode eq = getNode().findChildByType(JSTokenTypes.EQ);
    if (eq == null) return null;
    for (PsiElement next = eq.getPsi().getNextSibling(); next != null; next = next.getNextSibling()) {
      if (next instanceof JSExpression) return (JSExpression)next;
    }
    return null;
  }

  @Override
  public @Nullable JSExpression getInitializerOrStub() {
    T stub = getStub();
    if (stub == null) return getInitializer();
    for (StubElement child : stub.getChildrenStubs()) {
      if (child.getPsi() instanceof JSExpression) return (JSExpression)child.getPsi();
    }
    return null;
  }

  @Override
  public @Nullable String getLiteralOrReferenceInitializerText() {
    JSExpression initializer = getInitializerOrStub();
    return initializer instanceof JSLiteralExpression || initializer instanceof JSReferenceExpression ? initializer.getText() : null;
  }

  @Override
  public @Nullable PsiElement getDeclarationScope() {
    boolean blockScope = hasBlockScope(getNode());
    for (PsiElement parent = getParent(); parent != null; parent = parent.getParent()) {
      if (blockScope && parent instanceof JSBlockStatement) return parent;
      if (parent instanceof JSFunction || parent instanceof JSExecutionScope || parent instanceof JSClass || parent instanceof PsiFile) {
        return parent;
      }
    }
    return null;
  }

  /** True for a variable declared with let, const or using, which is visible in its block only. */
  public static boolean hasBlockScope(@NotNull ASTNode node) {
    ASTNode statement = getStatementNode(node);
    if (statement == null || !JSElementTypes.VAR_STATEMENTS.contains(statement.getElementType())) return false;
    return statement.findChildByType(TokenSet.create(JSTokenTypes.LET_KEYWORD, JSTokenTypes.CONST_KEYWORD, JSTokenTypes.USING_KEYWORD)) != null;
  }

  /** The node the variable's node stands in, past the destructuring pattern a name of {@code const {a} = o} stands in. */
  private static @Nullable ASTNode getStatementNode(@NotNull ASTNode node) {
    ASTNode parent = node.getTreeParent();
    while (parent != null && (JSDestructuringUtil.isDestructuring(parent.getPsi()) || parent.getPsi() instanceof JSDestructuringElement)) {
      parent = parent.getTreeParent();
    }
    return parent;
  }

  /** The members of a variable holding an object literal ({@code var ns = {...}}) are the literal's properties. */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     PsiElement lastParent, @NotNull PsiElement place) {
    JSExpression value = getInitializer();
    return !(value instanceof JSObjectLiteralExpression) || value == lastParent ||
           value.processDeclarations(processor, state, lastParent, place);
  }
}
