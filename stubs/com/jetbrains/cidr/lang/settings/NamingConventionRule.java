// Stand-in for the C/C++ plug-in's NamingConventionRule: the naming style the code style asks for some kinds of C/C++ entities.
package com.jetbrains.cidr.lang.settings;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

public class NamingConventionRule {
  public enum EntityKind {
    CLASS, CLASS_MEMBER_FUNCTION, GLOBAL_FUNCTION, CLASS_MEMBER_FIELD, GLOBAL_VARIABLE, NAMESPACE, TYPEDEF, LOCAL_VARIABLE
  }

  public enum NamingConventionStyle {
    UPPER_CAMEL_CASE, LOWER_CAMEL_CASE, SNAKE_CASE, SCREAMING_SNAKE_CASE
  }

  private final Set<EntityKind> myEntityKind;
  private final NamingConventionStyle myNamingConventionStyle;

  public NamingConventionRule(@NotNull Set<EntityKind> entityKind, @NotNull NamingConventionStyle namingConventionStyle) {
    myEntityKind = entityKind;
    myNamingConventionStyle = namingConventionStyle;
  }

  public @NotNull Set<EntityKind> getEntityKind() {
    return myEntityKind;
  }

  public @NotNull NamingConventionStyle getNamingConventionStyle() {
    return myNamingConventionStyle;
  }
}
