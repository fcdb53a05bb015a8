/*
 * Forwards each java.util.logging record's logger name, mapped level, raw unformatted message and
 * throwable to LogDispatcher.
 */
package app.obrevia.logging

import java.util.logging.Handler
import java.util.logging.LogRecord

/**
 * Handler that forwards java.util.logging records to LogDispatcher.
 */
object ObreViaLogHandler : Handler() {

    override fun publish(record: LogRecord) {
        LogDispatcher.log(
            tag = record.loggerName,
            level = LevelMapper.map(record),
            msg = record.message,
            throwable = record.thrown
        )
    }

    /**
     * Nothing is buffered here, so flush and close do nothing.
     */
    override fun flush() {}

    override fun close() {}
}
