// Stand-in for the Ruby plug-in's RPsiElement: any element of a Ruby tree.
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.PsiElement;

public interface RPsiElement extends PsiElement {
}
