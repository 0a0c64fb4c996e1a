package com.intellij.ml.llm.core.tokenizer

import ai.grazie.nlp.encoder.tiktoken.cl100k.TiktokenCL100KBaseEncoder
import ai.grazie.utils.mpp.RootDataLoader
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.runBlocking

/**
 * Hands out the one tokenizer of the application; its vocabulary is read from the classpath on the
 * first request.
 */
@Service(Service.Level.APP)
class TokenizerAccessPointService {
  private val lazyTokenizer: Tokenizer by lazy {
    Tokenizer(runBlocking { TiktokenCL100KBaseEncoder.load(RootDataLoader.FromClasspath(TokenizerAccessPointService::class.java.classLoader)) })
  }

  fun getTokenizer(): Tokenizer = lazyTokenizer

  companion object {
    fun getInstance(): TokenizerAccessPointService = service()
  }
}
