// Stand-in for the GraphQL plug-in's GraphQLLanguage: the language of GraphQL queries.
package com.intellij.lang.jsgraphql;

import com.intellij.lang.Language;

public class GraphQLLanguage extends Language {
  public static final GraphQLLanguage INSTANCE = new GraphQLLanguage();

  protected GraphQLLanguage() {
    super("GraphQL");
  }
}
