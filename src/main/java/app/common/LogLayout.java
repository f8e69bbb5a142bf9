/*
 * Formats each logback event as one text record: timestamp with milliseconds, level, thread,
 * logger name and message. When the event carries a throwable, its stack trace follows on its own
 * line.
 */
package app.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.ThrowableProxyUtil;
import ch.qos.logback.core.CoreConstants;
import ch.qos.logback.core.LayoutBase;

/**
 * One line per event for the app's log files (app.log, app.vpn.log):
 * "time level [thread] logger - message", followed by the stack trace when there is one.
 */
public final class LogLayout extends LayoutBase<ILoggingEvent> {
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    @Override
    public String doLayout(ILoggingEvent event) {
        // 128 is only the initial capacity; longer records grow the builder.
        StringBuilder sb = new StringBuilder(128);
        // SimpleDateFormat is not thread-safe, and one instance is shared by every call, so
        // formatting locks on it.
        synchronized (timeFormat) {
            sb.append(timeFormat.format(new Date(event.getTimeStamp())));
        }
        sb.append(' ').append(event.getLevel())
                .append(" [").append(event.getThreadName()).append("] ")
                .append(event.getLoggerName()).append(" - ")
                .append(event.getFormattedMessage())
                .append(CoreConstants.LINE_SEPARATOR);
        IThrowableProxy throwable = event.getThrowableProxy();
        if (throwable != null) {
            sb.append(ThrowableProxyUtil.asString(throwable)).append(CoreConstants.LINE_SEPARATOR);
        }
        return sb.toString();
    }
}
