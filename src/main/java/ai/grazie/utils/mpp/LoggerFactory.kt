package ai.grazie.utils.mpp

import java.util.logging.Level

/**
 * Loggers over java.util.logging; messages are built only when their level is on.
 */
object LoggerFactory {
    fun create(name: String): Logger = Logger(java.util.logging.Logger.getLogger(name))

    class Logger(private val logger: java.util.logging.Logger) {
        fun warning(message: () -> String) {
            if (logger.isLoggable(Level.WARNING)) logger.warning(message())
        }

        fun info(message: () -> String) {
            if (logger.isLoggable(Level.INFO)) logger.info(message())
        }
    }
}
