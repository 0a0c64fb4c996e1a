// Stand-in for the host platform's CompletionParameters: where code completion was invoked.
package com.intellij.codeInsight.completion;

public final class CompletionParameters {
  private final int myOffset;

  private final com.intellij.psi.PsiElement myPosition;
  private final com.intellij.psi.PsiFile myOriginalFile;
  private com.intellij.openapi.editor.Editor myEditor;
  private CompletionType myCompletionType = CompletionType.BASIC;

  public CompletionParameters(int offset) {
    this(null, null, offset);
  }

  /** Completion at {@code offset} of {@code originalFile}; {@code position} is the element at the caret in the file being completed. */
  public CompletionParameters(@org.jetbrains.annotations.Nullable com.intellij.psi.PsiElement position,
                              @org.jetbrains.annotations.Nullable com.intellij.psi.PsiFile originalFile,
                              int offset) {
    myPosition = position;
    myOriginalFile = originalFile;
    myOffset = offset;
  }

  /** Completion in {@code editor}, the editor of the original file. */
  public CompletionParameters(@org.jetbrains.annotations.Nullable com.intellij.psi.PsiElement position,
                              @org.jetbrains.annotations.Nullable com.intellij.psi.PsiFile originalFile,
                              int offset,
                              com.intellij.openapi.editor.Editor editor) {
    this(position, originalFile, offset);
    myEditor = editor;
  }

  public com.intellij.openapi.editor.Editor getEditor() {
    return myEditor;
  }

  public com.intellij.psi.PsiElement getPosition() {
    return myPosition;
  }

  public com.intellij.psi.PsiFile getOriginalFile() {
    return myOriginalFile;
  }

  /** The element of the original file where the completed element starts. */
  public @org.jetbrains.annotations.Nullable com.intellij.psi.PsiElement getOriginalPosition() {
    if (myOriginalFile == null) return null;
    return myOriginalFile.findElementAt(myPosition != null ? myPosition.getTextRange().getStartOffset() : myOffset);
  }

  /** The caret offset in the original file. */
  public int getOffset() {
    return myOffset;
  }

  /** Whether the lookup popped up by itself while typing: never here, completion is always invoked. */
  public boolean isAutoPopup() {
    return false;
  }

  /** The kind of completion invoked: basic unless made with {@link #withType}. */
  public @org.jetbrains.annotations.NotNull CompletionType getCompletionType() {
    return myCompletionType;
  }

  /** The same completion, of another kind (smart completion). */
  public @org.jetbrains.annotations.NotNull CompletionParameters withType(@org.jetbrains.annotations.NotNull CompletionType type) {
    CompletionParameters parameters = new CompletionParameters(myPosition, myOriginalFile, myOffset, myEditor);
    parameters.myCompletionType = type;
    return parameters;
  }

  /** Whether completion was invoked again on the same place (the host's second basic completion); the stand-in invokes it once. */
  public boolean isExtendedCompletion() {
    return false;
  }
}
