// Stand-in for the host platform's PsiElementPattern: a PSI element of a class that meets all the pattern's conditions (and,
// where given, any of its alternative patterns).
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> implements ElementPattern<T> {
  private final Class<T> myClass;
  private final List<PatternCondition<? super T>> myConditions;
  private final List<ElementPattern<?>> myAlternatives;

  protected PsiElementPattern(@NotNull Class<T> aClass, @NotNull List<PatternCondition<? super T>> conditions, @NotNull List<ElementPattern<?>> alternatives) {
    myClass = aClass;
    myConditions = conditions;
    myAlternatives = alternatives;
  }

  protected abstract Self copy(@NotNull List<PatternCondition<? super T>> conditions, @NotNull List<ElementPattern<?>> alternatives);

  public Self with(@NotNull PatternCondition<? super T> condition) {
    List<PatternCondition<? super T>> conditions = new ArrayList<>(myConditions);
    conditions.add(condition);
    return copy(conditions, myAlternatives);
  }

  /** The element or one of its parents is of the class. */
  public Self inside(@NotNull Class<? extends PsiElement> parentClass) {
    return with(new PatternCondition<T>("inside") {
      @Override
      public boolean accepts(T element, ProcessingContext context) {
        return com.intellij.psi.util.PsiTreeUtil.getParentOfType(element, parentClass, false) != null;
      }
    });
  }

  /** The element is of the language (or a dialect of it). */
  public Self withLanguage(@NotNull com.intellij.lang.Language language) {
    return with(new PatternCondition<T>("withLanguage") {
      @Override
      public boolean accepts(T element, ProcessingContext context) {
        return element.getLanguage().isKindOf(language);
      }
    });
  }

  /** The element's parent is of the class. */
  public Self withParent(@NotNull Class<? extends PsiElement> parentClass) {
    return withSuperParent(1, parentClass);
  }

  /** The element's ancestor [level] steps up (1 is the parent) is of the class. */
  public Self withSuperParent(int level, @NotNull Class<? extends PsiElement> ancestorClass) {
    return with(new PatternCondition<T>("withSuperParent") {
      @Override
      public boolean accepts(T element, ProcessingContext context) {
        PsiElement ancestor = element;
        for (int i = 0; i < level && ancestor != null; i++) ancestor = ancestor.getParent();
        return ancestorClass.isInstance(ancestor);
      }
    });
  }

  /** The element or one of its parents meets the pattern. */
  public Self inside(@NotNull ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("inside") {
      @Override
      public boolean accepts(T element, ProcessingContext context) {
        for (PsiElement parent = element; parent != null; parent = parent.getParent()) {
          if (pattern.accepts(parent, context)) return true;
        }
        return false;
      }
    });
  }

  /** The element (or, when strict, one of its parents) or a parent of it meets the pattern. */
  public Self inside(boolean strict, @NotNull ElementPattern<? extends PsiElement> pattern) {
    return inside(strict, pattern, new ElementPattern<PsiElement>() {
      @Override
      public boolean accepts(@Nullable Object o, ProcessingContext context) {
        return false;
      }
    });
  }

  /** As {@link #inside(boolean, ElementPattern)}, but the walk up ends (not met) at the first element that meets [stopAt]. */
  public Self inside(boolean strict, @NotNull ElementPattern<? extends PsiElement> pattern, @NotNull ElementPattern<? extends PsiElement> stopAt) {
    return with(new PatternCondition<T>("inside") {
      @Override
      public boolean accepts(T element, ProcessingContext context) {
        for (PsiElement parent = strict ? element.getParent() : element; parent != null; parent = parent.getParent()) {
          if (stopAt.accepts(parent, context)) return false;
          if (pattern.accepts(parent, context)) return true;
        }
        return false;
      }
    });
  }

  /** Puts the element into the context under the key (where the pattern gets this far). */
  public Self save(@NotNull com.intellij.openapi.util.Key<? super T> key) {
    return with(new PatternCondition<T>("save") {
      @Override
      public boolean accepts(T element, ProcessingContext context) {
        context.put((com.intellij.openapi.util.Key<Object>)key, element);
        return true;
      }
    });
  }

  /** The element's parent meets the pattern. */
  public Self withParent(@NotNull ElementPattern<? extends PsiElement> pattern) {
    return withSuperParent(1, pattern);
  }

  /** The element's ancestor [level] steps up (1 is the parent) meets the pattern. */
  public Self withSuperParent(int level, @NotNull ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("withSuperParent") {
      @Override
      public boolean accepts(T element, ProcessingContext context) {
        PsiElement ancestor = element;
        for (int i = 0; i < level && ancestor != null; i++) ancestor = ancestor.getParent();
        return ancestor != null && pattern.accepts(ancestor, context);
      }
    });
  }

  /** The element is named (a named element or a file) with one of the names. */
  public Self withName(String @NotNull ... names) {
    return with(new PatternCondition<T>("withName") {
      @Override
      public boolean accepts(T element, ProcessingContext context) {
        return element instanceof com.intellij.psi.PsiNamedElement named && List.of(names).contains(named.getName());
      }
    });
  }

  /** The element's file meets the pattern. */
  public Self inFile(@NotNull ElementPattern<? extends com.intellij.psi.PsiFile> pattern) {
    return with(new PatternCondition<T>("inFile") {
      @Override
      public boolean accepts(T element, ProcessingContext context) {
        return pattern.accepts(element.getContainingFile(), context);
      }
    });
  }

  /** The element's node is of the type. */
  public Self withElementType(@NotNull com.intellij.psi.tree.IElementType type) {
    return with(new PatternCondition<T>("withElementType") {
      @Override
      public boolean accepts(T element, ProcessingContext context) {
        return element.getNode() != null && element.getNode().getElementType() == type;
      }
    });
  }

  /** The element's node is of one of the types. */
  public Self withElementType(@NotNull com.intellij.psi.tree.TokenSet types) {
    return with(new PatternCondition<T>("withElementType") {
      @Override
      public boolean accepts(T element, ProcessingContext context) {
        return element.getNode() != null && types.contains(element.getNode().getElementType());
      }
    });
  }

  /** The element must also meet the pattern. */
  public Self and(@NotNull ElementPattern<?> pattern) {
    return with(new PatternCondition<T>("and") {
      @Override
      public boolean accepts(T element, ProcessingContext context) {
        return pattern.accepts(element, context);
      }
    });
  }

  /** The element must not meet the pattern. */
  public Self andNot(@NotNull ElementPattern<?> pattern) {
    return with(new PatternCondition<T>("andNot") {
      @Override
      public boolean accepts(T element, ProcessingContext context) {
        return !pattern.accepts(element, context);
      }
    });
  }

  /** The element must also meet at least one of the patterns. */
  public Self andOr(ElementPattern<?> @NotNull ... patterns) {
    List<ElementPattern<?>> alternatives = new ArrayList<>(myAlternatives);
    alternatives.addAll(List.of(patterns));
    return copy(myConditions, alternatives);
  }

  @Override
  public boolean accepts(@Nullable Object o, ProcessingContext context) {
    if (!myClass.isInstance(o)) return false;
    T element = myClass.cast(o);
    for (PatternCondition<? super T> condition : myConditions) {
      if (!condition.accepts(element, context)) return false;
    }
    if (myAlternatives.isEmpty()) return true;
    for (ElementPattern<?> alternative : myAlternatives) {
      if (alternative.accepts(o, context)) return true;
    }
    return false;
  }

  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    public Capture(@NotNull Class<T> aClass) {
      this(aClass, List.of(), List.of());
    }

    private Capture(@NotNull Class<T> aClass, @NotNull List<PatternCondition<? super T>> conditions, @NotNull List<ElementPattern<?>> alternatives) {
      super(aClass, conditions, alternatives);
    }

    @Override
    protected Capture<T> copy(@NotNull List<PatternCondition<? super T>> conditions, @NotNull List<ElementPattern<?>> alternatives) {
      return new Capture<>(myClassOf(this), conditions, alternatives);
    }
  }

  private static <T extends PsiElement> Class<T> myClassOf(PsiElementPattern<T, ?> pattern) {
    return pattern.myClass;
  }
}
