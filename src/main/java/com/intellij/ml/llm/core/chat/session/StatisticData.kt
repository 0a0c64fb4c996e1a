package com.intellij.ml.llm.core.chat.session

/**
 * What usage statistics report about a chat session: the action it was started by.
 */
class StatisticData(val sourceAction: ChatSessionStorage.SourceAction)
