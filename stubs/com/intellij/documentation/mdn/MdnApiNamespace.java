// Stand-in for the host platform's MdnApiNamespace: the sections of the bundled MDN reference.
package com.intellij.documentation.mdn;

public enum MdnApiNamespace {
  WebApi,
  GlobalObjects
}
