// Stand-in for the host platform's PlatformIcons: the names of the host's node icons (see IconManager.getPlatformIcon).
package com.intellij.ui;

public enum PlatformIcons {
  Class, Field, Function, Local, Method, StaticMark, Variable, Parameter, Property, Interface, Enum, Package, Folder, Annotation,
  Abstract, Private, Protected, Public, Static, Final, PackageLocal
}
