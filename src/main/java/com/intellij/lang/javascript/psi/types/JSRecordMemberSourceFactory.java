package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * Sources of record type members: none, or the one declaration a member was built from.
 */
public final class JSRecordMemberSourceFactory {
  private static final JSRecordType.MemberSource EMPTY = new JSRecordType.MemberSource() {
    @Override
    public @Nullable PsiElement getSingleElement() {
      return null;
    }

    @Override
    public @NotNull List<PsiElement> getAllSourceElements() {
      return Collections.emptyList();
    }
  };

  private JSRecordMemberSourceFactory() {
  }

  public static @NotNull JSRecordType.MemberSource createEmptySource() {
    return EMPTY;
  }

  public static final class SingleMemberSource implements JSRecordType.MemberSource {
    private final @NotNull PsiElement myElement;

    public SingleMemberSource(@NotNull PsiElement element) {
      myElement = element;
    }

    @Override
    public @NotNull PsiElement getSingleElement() {
      return myElement;
    }

    @Override
    public @NotNull List<PsiElement> getAllSourceElements() {
      return Collections.singletonList(myElement);
    }
  }
}
