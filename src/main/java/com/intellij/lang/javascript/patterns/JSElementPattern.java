/*
 * Gives patterns on JavaScript PSI a class bound and a self type, so the condition methods of
 * PsiElementPattern return the concrete pattern class. Capture is the general implementation. It
 * remembers its class so that copy can build a new Capture of the same class from a different
 * condition list. The constructor taking an initial condition wraps that condition as an ordinary
 * pattern condition named "initial", so it is checked alongside any conditions added later.
 */
package com.intellij.lang.javascript.patterns;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.InitialPatternCondition;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A pattern on JavaScript PSI elements of one class; the conditions are those of {@link PsiElementPattern}.
 */
public abstract class JSElementPattern<T extends JSElement, Self extends JSElementPattern<T, Self>> extends PsiElementPattern<T, Self> {
  protected JSElementPattern(@NotNull Class<T> aClass,
                             @NotNull List<PatternCondition<? super T>> conditions,
                             @NotNull List<ElementPattern<?>> alternatives) {
    super(aClass, conditions, alternatives);
  }

  public static class Capture<T extends JSElement> extends JSElementPattern<T, Capture<T>> {
    /**
     * Kept only because copy has to pass the class on to the new instance.
     */
    private final Class<T> myClass;

    public Capture(@NotNull Class<T> aClass) {
      this(aClass, List.of(), List.of());
    }

    /**
     * Elements of the condition's class that the condition accepts.
     */
    public Capture(@NotNull InitialPatternCondition<T> condition) {
      // The class comes from the initial condition itself; the wrapper delegates acceptance to it
      // unchanged.
      this(condition.getAcceptedClass(), List.of(new PatternCondition<T>("initial") {
        @Override
        public boolean accepts(T t, ProcessingContext context) {
          return condition.accepts(t, context);
        }
      }), List.of());
    }

    private Capture(@NotNull Class<T> aClass,
                    @NotNull List<PatternCondition<? super T>> conditions,
                    @NotNull List<ElementPattern<?>> alternatives) {
      super(aClass, conditions, alternatives);
      myClass = aClass;
    }

    @Override
    protected Capture<T> copy(@NotNull List<PatternCondition<? super T>> conditions, @NotNull List<ElementPattern<?>> alternatives) {
      // Builds a separate pattern; the receiver keeps its own conditions and alternatives.
      return new Capture<>(myClass, conditions, alternatives);
    }
  }
}
