// Stand-in for the host platform's TextRange: an immutable [start, end) range of offsets in a text.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public class TextRange implements Segment {
  public static final TextRange EMPTY_RANGE = new TextRange(0, 0);

  private final int myStartOffset;
  private final int myEndOffset;

  public TextRange(int startOffset, int endOffset) {
    if (startOffset > endOffset || startOffset < 0) {
      throw new IllegalArgumentException("Invalid range [" + startOffset + "," + endOffset + ")");
    }
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  public static boolean areSegmentsEqual(@NotNull Segment segment1, @NotNull Segment segment2) {
    return segment1.getStartOffset() == segment2.getStartOffset() && segment1.getEndOffset() == segment2.getEndOffset();
  }

  public static @NotNull TextRange create(int startOffset, int endOffset) {
    return new TextRange(startOffset, endOffset);
  }

  public static @NotNull TextRange create(@NotNull Segment segment) {
    return new TextRange(segment.getStartOffset(), segment.getEndOffset());
  }

  public static @NotNull TextRange from(int offset, int length) {
    return new TextRange(offset, offset + length);
  }

  public static @NotNull TextRange allOf(@NotNull String s) {
    return new TextRange(0, s.length());
  }

  public static @NotNull TextRange ofLength(int length) {
    return new TextRange(0, length);
  }

  @Override
  public final int getStartOffset() {
    return myStartOffset;
  }

  @Override
  public final int getEndOffset() {
    return myEndOffset;
  }

  public final int getLength() {
    return myEndOffset - myStartOffset;
  }

  public boolean isEmpty() {
    return myStartOffset >= myEndOffset;
  }

  public @NotNull String substring(@NotNull String str) {
    return str.substring(myStartOffset, myEndOffset);
  }

  public @NotNull CharSequence subSequence(@NotNull CharSequence str) {
    return str.subSequence(myStartOffset, myEndOffset);
  }

  public @NotNull TextRange shiftRight(int delta) {
    return delta == 0 ? this : new TextRange(myStartOffset + delta, myEndOffset + delta);
  }

  public @NotNull TextRange shiftLeft(int delta) {
    return shiftRight(-delta);
  }

  public @NotNull TextRange grown(int lengthDelta) {
    return from(myStartOffset, getLength() + lengthDelta);
  }

  public @NotNull TextRange cutOut(@NotNull TextRange subRange) {
    return new TextRange(Math.min(myEndOffset, myStartOffset + subRange.getStartOffset()), Math.min(myEndOffset, myStartOffset + subRange.getEndOffset()));
  }

  public @NotNull TextRange replace(@NotNull TextRange subRange) {
    return subRange;
  }

  public @NotNull String replace(@NotNull String original, @NotNull String replacement) {
    return original.substring(0, myStartOffset) + replacement + original.substring(myEndOffset);
  }

  public boolean contains(@NotNull TextRange range) {
    return containsRange(range.getStartOffset(), range.getEndOffset());
  }

  public boolean contains(@NotNull Segment range) {
    return containsRange(range.getStartOffset(), range.getEndOffset());
  }

  public boolean containsRange(int startOffset, int endOffset) {
    return myStartOffset <= startOffset && endOffset <= myEndOffset;
  }

  public boolean contains(int offset) {
    return myStartOffset <= offset && offset < myEndOffset;
  }

  public boolean containsOffset(int offset) {
    return myStartOffset <= offset && offset <= myEndOffset;
  }

  public boolean intersects(@NotNull TextRange other) {
    return intersects(other.getStartOffset(), other.getEndOffset());
  }

  public boolean intersects(int startOffset, int endOffset) {
    return Math.max(myStartOffset, startOffset) <= Math.min(myEndOffset, endOffset);
  }

  public boolean intersectsStrict(@NotNull TextRange other) {
    return Math.max(myStartOffset, other.getStartOffset()) < Math.min(myEndOffset, other.getEndOffset());
  }

  public TextRange intersection(@NotNull TextRange range) {
    int start = Math.max(myStartOffset, range.getStartOffset());
    int end = Math.min(myEndOffset, range.getEndOffset());
    return start <= end ? new TextRange(start, end) : null;
  }

  public @NotNull TextRange union(@NotNull TextRange other) {
    return new TextRange(Math.min(myStartOffset, other.getStartOffset()), Math.max(myEndOffset, other.getEndOffset()));
  }

  public boolean equalsToRange(int startOffset, int endOffset) {
    return myStartOffset == startOffset && myEndOffset == endOffset;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof TextRange)) return false;
    TextRange range = (TextRange)o;
    return myStartOffset == range.myStartOffset && myEndOffset == range.myEndOffset;
  }

  @Override
  public int hashCode() {
    return myStartOffset + myEndOffset;
  }

  @Override
  public String toString() {
    return "(" + myStartOffset + "," + myEndOffset + ")";
  }
}
