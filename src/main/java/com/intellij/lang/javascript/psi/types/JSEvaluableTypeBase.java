package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * Base of the types that stand for the type of a piece of code, kept as the code's text range in the source's file and
 * found again from it when the type is evaluated.
 */
public abstract class JSEvaluableTypeBase extends JSTypeBaseImpl implements JSEvaluableType, JSCodeBasedType {
  protected final @NotNull Segment myRange;

  protected JSEvaluableTypeBase(@NotNull JSTypeSource source, @NotNull Segment range) {
    super(source);
    myRange = range;
  }

  /**
   * Read back by the type serializer: the text range.
   */
  protected JSEvaluableTypeBase(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myRange = JSTypeSerializer.readSegment(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeSegment(myRange, outputStream);
  }

  /**
   * The mark the type's text starts with.
   */
  protected abstract String getPrefix();

  /**
   * The mark the type's text ends with.
   */
  protected abstract String getPostfix();

  /**
   * Whether an element at the range is the code this type is about.
   */
  protected abstract boolean isElementAcceptable(@NotNull PsiElement element);

  /**
   * The work of evaluating the type in the context.
   */
  public abstract @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext);

  /**
   * The widest acceptable element of the source's file that covers exactly the range; null where there is none.
   */
  protected final @Nullable PsiElement findElementToProcess(@NotNull Segment range) {
    PsiFile file = getSource().getScope();
    if (file == null || range.getEndOffset() > file.getTextLength()) return null;
    PsiElement element = file.findElementAt(range.getStartOffset());
    PsiElement found = null;
    TextRange expected = TextRange.create(range.getStartOffset(), range.getEndOffset());
    while (element != null && element != file) {
      TextRange elementRange = element.getTextRange();
      if (elementRange == null || !expected.contains(elementRange)) break;
      if (elementRange.equals(expected) && isElementAcceptable(element)) found = element;
      element = element.getParent();
    }
    return found;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    PsiElement element = findElementToProcess(myRange);
    builder.append(getPrefix());
    builder.append("(");
    builder.append(element != null ? element.getText() : myRange.getStartOffset() + ":" + myRange.getEndOffset());
    builder.append(")");
    builder.append(getPostfix());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSEvaluableTypeBase other = (JSEvaluableTypeBase)type;
    return myRange.getStartOffset() == other.myRange.getStartOffset() &&
           myRange.getEndOffset() == other.myRange.getEndOffset() &&
           Objects.equals(getSource().getScope(), other.getSource().getScope());
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myRange.getStartOffset(), myRange.getEndOffset());
  }
}
