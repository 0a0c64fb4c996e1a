// Stand-in for the host platform's IElementType: a token or node type, numbered in a registry so TokenSets can be bit sets.
package com.intellij.psi.tree;

import com.intellij.lang.Language;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class IElementType {
  public static final IElementType[] EMPTY_ARRAY = new IElementType[0];
  public static final Predicate TRUE = type -> true;

  private static final List<IElementType> ourRegistry = new ArrayList<>();

  private final short myIndex;
  private final @NotNull String myDebugName;
  private final @NotNull Language myLanguage;

  public IElementType(@NotNull String debugName, @Nullable Language language) {
    this(debugName, language, true);
  }

  /**
   * The register flag is ignored in this stub, so every type joins the registry and takes the next
   * index, unlike the platform, which gives an unregistered type index -1. The platform's check
   * that the count stays within short range is also missing, so the cast here wraps silently.
   */
  protected IElementType(@NotNull String debugName, @Nullable Language language, boolean register) {
    myDebugName = debugName;
    myLanguage = language == null ? Language.ANY : language;
    synchronized (ourRegistry) {
      myIndex = (short)ourRegistry.size();
      ourRegistry.add(this);
    }
  }

  public @NotNull Language getLanguage() {
    return myLanguage;
  }

  public @NotNull String getDebugName() {
    return myDebugName;
  }

  public final short getIndex() {
    return myIndex;
  }

  public boolean isLeftBound() {
    return false;
  }

  @Override
  public String toString() {
    return myDebugName;
  }

  public static IElementType find(short idx) {
    synchronized (ourRegistry) {
      return idx >= 0 && idx < ourRegistry.size() ? ourRegistry.get(idx) : null;
    }
  }

  public static IElementType @NotNull [] enumerate(@NotNull Predicate p) {
    List<IElementType> result = new ArrayList<>();
    synchronized (ourRegistry) {
      for (IElementType type : ourRegistry) {
        if (p.matches(type)) result.add(type);
      }
    }
    return result.toArray(EMPTY_ARRAY);
  }

  static int count() {
    synchronized (ourRegistry) {
      return ourRegistry.size();
    }
  }

  @FunctionalInterface
  public interface Predicate {
    boolean matches(@NotNull IElementType type);
  }
}
