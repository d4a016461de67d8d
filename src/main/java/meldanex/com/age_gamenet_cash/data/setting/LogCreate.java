/*
 * Configures logback for the whole process by clearing the current logger context and then
 * attaching two appenders to the root logger. One writes to a file named after the day's date, in
 * the folder given by SdkTarget30.getNewFolder(). The other sends shorter lines to logcat.
 */
package meldanex.com.age_gamenet_cash.data.setting;

import meldanex.com.age_gamenet_cash.core.filemanager.SdkTarget30;

import android.content.Context;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.LoggerFactory;

public class LogCreate {

    private Context context;

    public LogCreate(Context context) {

        this.context =context;
    }

    public void CreateLogConfig() {
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset removes the appenders that were attached before, so calling this again does not
        // make every message print twice.
        lc.reset();

        PatternLayoutEncoder ple = new PatternLayoutEncoder();
        ple.setContext(lc);
        ple.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
        // Each encoder gets its context and is started before its appender starts, because an
        // appender started without a working encoder does not log.
        ple.start();
        FileAppender<ILoggingEvent> fileAppender = new FileAppender<ILoggingEvent>();
        fileAppender.setContext(lc);

        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
        // The file name is an eight-digit year-month-day, worked out once per call. Logs written
        // after midnight go on into the same file until this runs again.
        String logDate = s.format(new Date());

        fileAppender.setFile(new File(SdkTarget30.getNewFolder(), logDate + ".log").getAbsolutePath());

        fileAppender.setEncoder(ple);
        fileAppender.start();

        // LogcatAppender per i log di android(DDMS)
        PatternLayoutEncoder ple2 = new PatternLayoutEncoder();
        ple2.setContext(lc);
        ple2.setPattern("[%thread] %msg%n");
        ple2.start();

        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(lc);
        logcatAppender.setEncoder(ple2);
        logcatAppender.start();

        // attach the file and logcat appenders to the root logger
        Logger root = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        root.addAppender(fileAppender);
        root.addAppender(logcatAppender);
    }
}
