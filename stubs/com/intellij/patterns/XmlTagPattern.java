// Stand-in for the host platform's XmlTagPattern: a pattern on XML tags.
package com.intellij.patterns;

import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class XmlTagPattern<Self extends XmlTagPattern<Self>> extends PsiElementPattern<XmlTag, Self> {
  protected XmlTagPattern(@NotNull List<PatternCondition<? super XmlTag>> conditions, @NotNull List<ElementPattern<?>> alternatives) {
    super(XmlTag.class, conditions, alternatives);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected Self copy(@NotNull List<PatternCondition<? super XmlTag>> conditions, @NotNull List<ElementPattern<?>> alternatives) {
    return (Self)new XmlTagPattern<>(conditions, alternatives);
  }

  /** The tag has one of the names (without a namespace prefix). */
  public Self withLocalName(String @NotNull ... names) {
    return with(new PatternCondition<>("withLocalName") {
      @Override
      public boolean accepts(XmlTag tag, ProcessingContext context) {
        return List.of(names).contains(tag.getLocalName());
      }
    });
  }

  public static class Capture extends XmlTagPattern<Capture> {
    Capture() {
      this(List.of(), List.of());
    }

    private Capture(@NotNull List<PatternCondition<? super XmlTag>> conditions, @NotNull List<ElementPattern<?>> alternatives) {
      super(conditions, alternatives);
    }

    @Override
    protected Capture copy(@NotNull List<PatternCondition<? super XmlTag>> conditions, @NotNull List<ElementPattern<?>> alternatives) {
      return new Capture(conditions, alternatives);
    }
  }
}
