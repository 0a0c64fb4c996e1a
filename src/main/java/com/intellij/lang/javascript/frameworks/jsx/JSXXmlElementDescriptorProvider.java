/*
 * Gives every JSX literal tag a JSXXmlElementDescriptor outside dumb mode, strict when the file's
 * dialect is TypeScript. For all other tags, or during indexing, it returns null.
 */
package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl;
import com.intellij.openapi.project.DumbService;
import com.intellij.psi.impl.source.xml.XmlElementDescriptorProvider;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlElementDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSXXmlElementDescriptorProvider implements XmlElementDescriptorProvider {
  @Override
  public @Nullable XmlElementDescriptor getDescriptor(@NotNull XmlTag tag) {
    if (tag instanceof JSXXmlLiteralExpressionImpl && !DumbService.isDumb(tag.getProject())) {
      return new JSXXmlElementDescriptor(tag.getName(), tag, DialectDetector.isTypeScript(tag));
    }
    return null;
  }
}
