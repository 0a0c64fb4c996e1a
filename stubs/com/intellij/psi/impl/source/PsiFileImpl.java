// Stand-in for the host platform's PsiFileImpl: a file's PSI whose tree is parsed on first use with the language's
// ParserDefinition over the plain tree builder.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.*;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiFileImpl extends UserDataHolderBase implements PsiFile {
  private final FileViewProvider myViewProvider;
  private @Nullable IElementType myElementType;
  private volatile FileElement myTreeElement;
  private volatile String myParsedText;
  private PsiFile myOriginalFile;
  private volatile com.intellij.psi.stubs.StubTree myStubTree;

  protected PsiFileImpl(@NotNull FileViewProvider viewProvider) {
    myViewProvider = viewProvider;
  }

  protected PsiFileImpl(@NotNull IElementType elementType, IElementType contentElementType, @NotNull FileViewProvider provider) {
    myViewProvider = provider;
    myElementType = elementType;
  }

  protected void init(@NotNull IElementType elementType, IElementType contentElementType) {
    myElementType = elementType;
  }

  public @Nullable IElementType getElementType() {
    if (myElementType == null) {
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage());
      if (definition != null) myElementType = definition.getFileNodeType();
    }
    return myElementType;
  }

  @Override
  public @NotNull Language getLanguage() {
    return myElementType != null ? myElementType.getLanguage() : myViewProvider.getBaseLanguage();
  }

  @Override
  public FileElement getNode() {
    return getTreeElement();
  }

  public @NotNull FileElement getTreeElement() {
    FileElement tree = myTreeElement;
    if (tree == null) {
      synchronized (this) {
        tree = myTreeElement;
        if (tree == null) myTreeElement = tree = buildTree();
      }
    }
    return tree;
  }

  protected @NotNull FileElement buildTree() {
    CharSequence text = myViewProvider.getContents();
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage());
    IElementType type = getElementType();
    FileElement root;
    if (definition == null || type == null) {
      root = new FileElement(type != null ? type : com.intellij.psi.TokenType.DUMMY_HOLDER, text);
    }
    else {
      Project project = getProject();
      PsiBuilderImpl builder = new PsiBuilderImpl(project, definition, definition.createLexer(project), text);
      ASTNode parsed = definition.createParser(project).parse(type, builder);
      root = parsed instanceof FileElement ? (FileElement)parsed : builder.toFileElement(parsed);
    }
    root.setPsi(this);
    myParsedText = text.toString();
    return root;
  }

  /** The text the current tree was built from; null before it is built. */
  public @Nullable String getParsedText() {
    return myParsedText;
  }

  /** Marks the tree as built from its current text (its edits have been put into the document). */
  public void setParsedText(@NotNull String text) {
    myParsedText = text;
  }

  /** Drops the parsed tree; it is built again from the current text when next asked for. */
  public void clearCaches() {
    myTreeElement = null;
    myStubTree = null;
  }

  /**
   * Builds the tree again from the current text and puts what changed into the old tree, as the host's reparse does: the
   * nodes (and so the PSI) whose type and text stay, at the start and the end of each changed element's children, are kept,
   * and so are the changed ones in between whose type stays where their count does. A change of the tree counts as a PSI change.
   */
  public void reparse() {
    FileElement old = myTreeElement;
    clearCaches();
    if (old == null) return;
    FileElement fresh = getTreeElement();
    boolean changed = !old.getText().equals(fresh.getText());
    keepUnchanged(old, fresh);
    myTreeElement = old;
    if (changed) com.intellij.psi.util.PsiModificationTracker.getInstance(getProject()).incModificationCount(getLanguage());
  }

  private static void keepUnchanged(@NotNull ASTNode old, @NotNull ASTNode fresh) {
    ASTNode[] before = old.getChildren(null), after = fresh.getChildren(null);
    int start = 0, end = 0;
    while (start < before.length && start < after.length && same(before[start], after[start])) start++;
    while (end < before.length - start && end < after.length - start && same(before[before.length - 1 - end], after[after.length - 1 - end])) end++;
    if (before.length == after.length) {
      for (int i = start; i < before.length - end; i++) {
        if (before[i].getFirstChildNode() != null && before[i].getElementType() == after[i].getElementType()) keepUnchanged(before[i], after[i]);
        else old.replaceChild(before[i], after[i]);
      }
      return;
    }
    for (int i = start; i < before.length - end; i++) old.removeChild(before[i]);
    for (int i = start; i < after.length - end; i++) old.addChild(after[i], end == 0 ? null : before[before.length - end]);
  }

  private static boolean same(@NotNull ASTNode old, @NotNull ASTNode fresh) {
    return old.getElementType() == fresh.getElementType() && old.getText().equals(fresh.getText());
  }

  @Override
  public @NotNull FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myViewProvider.getVirtualFile();
  }

  @Override
  public @NotNull Project getProject() {
    return myViewProvider.getManager().getProject();
  }

  /** A copy of the file: its text in a new in-memory file of the same name and type. */
  @Override
  public com.intellij.psi.PsiElement copy() {
    return getManager().findFile(new com.intellij.testFramework.LightVirtualFile(getName(), getFileType(), getText()));
  }

  /**
   * Appends the element's text at the end of the file's document and returns the element parsed there (the largest one
   * starting at that place and within the appended text); a file with no document can't be edited.
   */
  @Override
  public com.intellij.psi.PsiElement add(@NotNull com.intellij.psi.PsiElement element) {
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(getProject());
    com.intellij.openapi.editor.Document document = documentManager.getDocument(this);
    if (document == null) return PsiFile.super.add(element);
    int offset = document.getTextLength();
    String text = element.getText();
    document.insertString(offset, text);
    documentManager.commitDocument(document);
    com.intellij.psi.PsiElement added = findElementAt(offset);
    while (added != null) {
      com.intellij.psi.PsiElement parent = added.getParent();
      if (parent == null || parent == this || parent.getTextRange().getStartOffset() != offset ||
          parent.getTextRange().getEndOffset() > offset + text.length()) break;
      added = parent;
    }
    return added;
  }

  @Override
  public PsiManager getManager() {
    return myViewProvider.getManager();
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public PsiDirectory getContainingDirectory() {
    VirtualFile file = getVirtualFile();
    VirtualFile parent = file == null ? null : file.getParent();
    return parent == null ? null : getManager().findDirectory(parent);
  }

  @Override
  public @Nullable PsiDirectory getParent() {
    return getContainingDirectory();
  }

  /** The element the file is injected into; null for a file of its own (its directory is its parent, not its context). */
  @Override
  public @Nullable PsiElement getContext() {
    return com.intellij.psi.impl.source.resolve.FileContextUtil.getFileContext(this);
  }

  @Override
  public @NotNull String getName() {
    return getVirtualFile().getName();
  }

  @Override
  public PsiElement setName(@NotNull String name) {
    try {
      getVirtualFile().rename(this, name);
    }
    catch (java.io.IOException e) {
      throw new com.intellij.util.IncorrectOperationException(e.getMessage());
    }
    return this;
  }

  @Override
  public long getModificationStamp() {
    return myViewProvider.getModificationStamp();
  }

  @Override
  public @NotNull PsiFile getOriginalFile() {
    return myOriginalFile == null ? this : myOriginalFile;
  }

  public void setOriginalFile(@NotNull PsiFile originalFile) {
    myOriginalFile = originalFile.getOriginalFile();
  }

  @Override
  public @NotNull FileType getFileType() {
    return myViewProvider.getFileType();
  }

  @Override
  public boolean isValid() {
    VirtualFile file = getVirtualFile();
    return file == null || file.isValid();
  }

  @Override
  public boolean isPhysical() {
    return myViewProvider.isPhysical();
  }

  @Override
  public TextRange getTextRange() {
    return new TextRange(0, getTextLength());
  }

  @Override
  public int getStartOffsetInParent() {
    return 0;
  }

  @Override
  public int getTextOffset() {
    return 0;
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    java.util.List<PsiElement> result = new java.util.ArrayList<>();
    for (ASTNode child = getTreeElement().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      result.add(child.getPsi());
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  /**
   * Puts a copy of the element among the file's top-level children, after the anchor (first where the anchor is null); the edit
   * reaches the document. As the host's formatter lays out added code, the element starts a line of its own after the anchor,
   * and white space added where white space follows the anchor already is not put in twice.
   */
  @Override
  public PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    ASTNode next = anchor == null ? getTreeElement().getFirstChildNode() : anchor.getNode().getTreeNext();
    if (element instanceof PsiWhiteSpace && next != null && next.getPsi() instanceof PsiWhiteSpace) return next.getPsi();
    ASTNode copy = element.getNode().copyElement();
    getTreeElement().addChild(copy, next);
    if (anchor != null && !(anchor instanceof PsiWhiteSpace) && !(element instanceof PsiWhiteSpace)) {
      getTreeElement().addChild(new com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl("\n"), copy);
    }
    PsiDocumentManager.treeEdited(this);
    return copy.getPsi();
  }

  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) {
    getTreeElement().removeRange(first.getNode(), last.getNode().getTreeNext());
    PsiDocumentManager.treeEdited(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getName();
  }

  // The host builds stub trees from its indexes; here a file is always read from its parsed tree, so it has none.
  public @Nullable com.intellij.psi.stubs.StubTree getStubTree() {
    return null;
  }

  public @Nullable com.intellij.psi.stubs.StubElement<?> getStub() {
    com.intellij.psi.stubs.StubTree tree = getStubTree();
    return tree == null ? null : tree.getRoot();
  }

  public @Nullable com.intellij.psi.stubs.StubElement<?> getGreenStub() {
    return getStub();
  }

  /** The file element type that builds the file's stub tree; null where the file has none. */
  public @Nullable com.intellij.psi.tree.IStubFileElementType getElementTypeForStubBuilder() {
    IElementType type = getElementType();
    return type instanceof com.intellij.psi.tree.IStubFileElementType ? (com.intellij.psi.tree.IStubFileElementType)type : null;
  }

  /** The stub tree bound to the parsed tree, once calcStubTree has built it. */
  public @Nullable com.intellij.psi.stubs.StubTree getGreenStubTree() {
    return myStubTree;
  }

  public @NotNull FileElement calcTreeElement() {
    return getTreeElement();
  }

  /**
   * Builds the stub tree from the parsed tree and binds the two: each stub-creating node's element type makes its stub
   * under the nearest enclosing one, the stub gets an id in tree order (the root being 0) and its PSI, and the PSI gets
   * the stub as its green stub.
   */
  public @NotNull com.intellij.psi.stubs.StubTree calcStubTree() {
    com.intellij.psi.stubs.StubTree tree = myStubTree;
    if (tree != null) return tree;
    synchronized (this) {
      if (myStubTree == null) {
        com.intellij.psi.stubs.PsiFileStubImpl<PsiFile> root = new com.intellij.psi.stubs.PsiFileStubImpl<>(this);
        buildStubs(getTreeElement(), root, new int[]{1});
        myStubTree = new com.intellij.psi.stubs.StubTree(root);
      }
      return myStubTree;
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void buildStubs(@NotNull ASTNode node, @NotNull com.intellij.psi.stubs.StubElement<?> parentStub, int @NotNull [] nextId) {
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      com.intellij.psi.stubs.StubElement<?> stub = parentStub;
      if (child.getElementType() instanceof com.intellij.psi.stubs.IStubElementType type && type.shouldCreateStub(child)) {
        PsiElement psi = child.getPsi();
        stub = type.createStub(psi, parentStub);
        if (stub instanceof com.intellij.psi.stubs.ObjectStubBase<?> objectStub) objectStub.setStubId(nextId[0]++);
        if (stub instanceof com.intellij.psi.stubs.StubBase stubBase) stubBase.setPsi(psi);
        if (psi instanceof com.intellij.extapi.psi.StubBasedPsiElementBase stubBased) stubBased.bindGreenStub(stub);
      }
      buildStubs(child, stub, nextId);
    }
  }
}
