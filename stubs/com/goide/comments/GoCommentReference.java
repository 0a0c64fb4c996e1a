// Stand-in for the Go plug-in's GoCommentReference: a reference to a declaration written in a comment.
package com.goide.comments;

import com.intellij.psi.PsiReference;

public interface GoCommentReference extends PsiReference {
}
