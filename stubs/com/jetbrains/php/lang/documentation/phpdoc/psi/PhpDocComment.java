// Stand-in for the PHP plug-in's PhpDocComment: a PHPDoc comment.
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.psi.PsiDocCommentBase;

public interface PhpDocComment extends PsiDocCommentBase {
}
