// Stand-in for the host platform's XmlAttributeStub: the stub of an XML attribute, with its name and value.
package com.intellij.psi.impl.source.xml.stub;

import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.xml.XmlAttribute;
import org.jetbrains.annotations.Nullable;

public interface XmlAttributeStub<T extends XmlAttribute> extends StubElement<T> {
  String getName();

  @Nullable String getValue();
}
