// Stand-in for the XML support's XmlDeprecationOwnerDescriptor: a descriptor that tells whether what it describes is deprecated.
package com.intellij.xml;

public interface XmlDeprecationOwnerDescriptor {
  boolean isDeprecated();
}
