// Stand-in for the host platform's FileTemplateHighlighter: the highlighter of file-template text; the stand-in editor draws no colours, so the text is one token.
package com.intellij.ide.fileTemplates.impl;

import com.intellij.openapi.fileTypes.PlainSyntaxHighlighter;

public class FileTemplateHighlighter extends PlainSyntaxHighlighter {
}
