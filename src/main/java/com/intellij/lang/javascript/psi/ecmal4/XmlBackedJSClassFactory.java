package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;

/**
 * Makes the class that a Flex markup file stands for, from its root tag; the Flex support registers the implementation.
 */
public abstract class XmlBackedJSClassFactory {
  public static XmlBackedJSClassFactory getInstance() {
    return ApplicationManager.getApplication().getService(XmlBackedJSClassFactory.class);
  }

  public abstract JSPsiElementBase getXmlBackedClass(@NotNull XmlTag tag);
}
