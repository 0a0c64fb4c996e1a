package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.LinkedHashSet;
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

  /**
   * The source of a member formed from several declarations (such as a property of an intersection, from each member).
   *
   * @param kind     how the member was formed
   * @param distinct whether a declaration given more than once is kept once
   */
  public static @NotNull JSRecordType.MemberSource createSource(@NotNull List<PsiElement> elements,
                                                                @NotNull JSRecordType.MemberSourceKind kind,
                                                                boolean distinct) {
    List<PsiElement> all = distinct ? List.copyOf(new LinkedHashSet<>(elements)) : List.copyOf(elements);
    if (all.isEmpty()) return EMPTY;
    if (all.size() == 1) return new SingleMemberSource(all.get(0));
    return new JSRecordType.MemberSource() {
      @Override
      public @Nullable PsiElement getSingleElement() {
        return null;
      }

      @Override
      public @NotNull List<PsiElement> getAllSourceElements() {
        return all;
      }
    };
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
