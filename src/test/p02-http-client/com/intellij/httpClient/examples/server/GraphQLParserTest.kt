/*
 * Checks GraphQLParser.parseQuery on the GraphQL subset the demo server reads. That subset is an
 * operation keyword, an optional name with typed variables, one call whose arguments stay as raw
 * text, and a selection of fields that may nest. Inputs outside it make parseQuery return null.
 */
package com.intellij.httpClient.examples.server

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class GraphQLParserTest {
  // The demo server's GraphQL endpoint reads the operation it is sent.
  @Test
  fun `query with variables and selection is read`() {
    val query = GraphQLParser("query Comments(\$text: String) { getCommentsWith(text: \$text) { text by } }").parseQuery()!!
    assertEquals(GraphQLQuery.Operation.QUERY, query.operation)
    assertEquals("Comments", query.name)
    assertEquals(mapOf("text" to "String"), query.params)
    assertEquals("getCommentsWith", query.call.name)
    assertEquals(mapOf("text" to "\$text"), query.call.params)
    // Each field is its name paired with its nested selection, and a leaf field has null.
    assertEquals(listOf("text" to null, "by" to null), query.call.body!!.fields)
  }

  @Test
  fun `string arguments, nested selections and malformed input`() {
    val mutation = GraphQLParser("mutation { newComment(userName: \"a b\", text: \"hi\") { text } }").parseQuery()!!
    assertEquals(GraphQLQuery.Operation.MUTATION, mutation.operation)
    // String arguments keep their quotes, as variable references keep their $.
    assertEquals(mapOf("userName" to "\"a b\"", "text" to "\"hi\""), mutation.call.params)

    val nested = GraphQLParser("subscription { getUser { name comments { text } } }").parseQuery()!!
    // fields[1] is comments, and its nested selection holds text.
    assertEquals(listOf("text" to null), nested.call.body!!.fields[1].second!!.fields)

    // A fragment, a name without a parenthesised variable list, and a comma between fields are
    // each rejected with null.
    assertNull(GraphQLParser("fragment x on User { name }").parseQuery())
    assertNull(GraphQLParser("query Named { getUser { name } }").parseQuery())
    assertNull(GraphQLParser("query { getUser { name, comments } }").parseQuery())
  }
}
