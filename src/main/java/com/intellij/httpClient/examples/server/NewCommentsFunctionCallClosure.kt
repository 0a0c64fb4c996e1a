/*
 * Acts as the collecting body of a flow: each second it builds a numbered comment text and a
 * random user name, passes both to body.createComment and emits the resulting map.
 */
package com.intellij.httpClient.examples.server

import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

// Emits a newly generated comment every second, endlessly
internal class NewCommentsFunctionCallClosure(private val body: GraphQLBody) : suspend (FlowCollector<Map<String, Any>>) -> Unit {
  override suspend fun invoke(collector: FlowCollector<Map<String, Any>>) {
    var commentN = 1

    while (true) {
      delay(1000)
      // The number is drawn from 10000 inclusive to 1000000 exclusive, so names range from
      // User#10000 to User#999999.
      val userName = "User#" + Random.nextLong(10000, 1000000)
      val commentText = "I wrote a new comment $commentN!"

      commentN++
      val comment = body.createComment(commentText, userName) as Map<String, Any>?
      collector.emit(comment!!)
    }
  }
}
