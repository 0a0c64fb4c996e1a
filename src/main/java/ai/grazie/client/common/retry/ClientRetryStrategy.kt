/*
 * Supplies retry delay policies, where a strategy maps an attempt number to a wait: either a fixed
 * value, or an exponentially growing one with random jitter and an upper cap.
 */
package ai.grazie.client.common.retry

import ai.grazie.utils.mpp.time.Duration
import kotlin.math.pow
import kotlin.random.Random

public interface ClientRetryStrategy {
    public fun delay(attempt: Int): Duration

    public companion object {
        public fun constant(delay: Duration): ClientRetryStrategy =
            object : ClientRetryStrategy {
                override fun delay(attempt: Int): Duration = delay
            }

        public fun exponential(
            delay: Duration,
            multiplier: Double = 2.0,
            randomization: Duration = delay * 2,
            max: Duration = Duration.minutes(1),
        ): ClientRetryStrategy =
            object : ClientRetryStrategy {
                override fun delay(attempt: Int): Duration {
                    // Jitter is drawn uniformly from zero up to randomization, which defaults to
                    // twice the base delay.
                    val randomized = Random.nextDouble() * randomization.millis
                    // With a 100 ms base and multiplier 2, attempt 3 gives 100 * 2^3 = 800 ms
                    // before jitter.
                    val exponential = delay.millis * multiplier.pow(attempt)
                    // The cap is applied after jitter is added, and the result is truncated to
                    // whole milliseconds.
                    return Duration.millis((exponential + randomized).coerceAtMost(max.millis.toDouble()).toInt())
                }
            }
    }
}
