package com.intellij.httpClient.http.request;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * Where a variable stands that is filled in from a body text: inside an element of the file, or in
 * an external file sent as the body, at an offset there. Substitutors use it to give the same place
 * the same value (e.g. a generated $uuid) when it is asked for twice.
 */
public final class HttpRequestVariableSubstitutionKey {
  private final @Nullable PsiElement myElement;
  private final @Nullable String myFileUrl;
  private final int myOffset;

  private HttpRequestVariableSubstitutionKey(@Nullable PsiElement element, @Nullable String fileUrl, int offset) {
    myElement = element;
    myFileUrl = fileUrl;
    myOffset = offset;
  }

  public @Nullable PsiElement getElement() {
    return myElement;
  }

  public @Nullable String getFileUrl() {
    return myFileUrl;
  }

  public int getOffset() {
    return myOffset;
  }

  /**
   * Makes the key of a variable once its offset in the text is known.
   */
  @FunctionalInterface
  public interface KeyFactory {
    @NotNull HttpRequestVariableSubstitutionKey withOffset(int offset);
  }

  public static @NotNull KeyFactory insideElementKeyFactory(@NotNull PsiElement element) {
    return offset -> new HttpRequestVariableSubstitutionKey(element, null, offset);
  }

  public static @NotNull KeyFactory insideExternalFileKeyFactory(@NotNull String fileUrl) {
    return offset -> new HttpRequestVariableSubstitutionKey(null, fileUrl, offset);
  }

  /**
   * For text that is part of something larger at the given offset (e.g. one message of several).
   */
  public static @NotNull KeyFactory insideElementWithOffsetKeyFactory(int baseOffset) {
    return offset -> new HttpRequestVariableSubstitutionKey(null, null, baseOffset + offset);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof HttpRequestVariableSubstitutionKey key)) return false;
    return myOffset == key.myOffset && Objects.equals(myElement, key.myElement) && Objects.equals(myFileUrl, key.myFileUrl);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myElement, myFileUrl, myOffset);
  }
}
