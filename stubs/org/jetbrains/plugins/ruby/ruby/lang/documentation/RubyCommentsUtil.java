// Stand-in for the Ruby plug-in's RubyCommentsUtil: the "#" comment lines right above a Ruby declaration.
package org.jetbrains.plugins.ruby.ruby.lang.documentation;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RubyCommentsUtil {
  private RubyCommentsUtil() {
  }

  public static @NotNull List<PsiComment> getPsiComments(@NotNull PsiElement element) {
    List<PsiComment> comments = new ArrayList<>();
    for (PsiElement sibling = element.getPrevSibling(); sibling instanceof PsiComment || sibling instanceof PsiWhiteSpace;
         sibling = sibling.getPrevSibling()) {
      if (sibling instanceof PsiComment comment) comments.add(comment);
      else if (sibling.getText().chars().filter(c -> c == '\n').count() > 1) break;
    }
    Collections.reverse(comments);
    return comments;
  }
}
