/*
 * Installs a process-wide default uncaught exception handler that turns a crash into an
 * email-compose intent carrying the exception, device details, thread and stack trace, then hands
 * the crash to whatever handler was installed before. The constructor only stores the context,
 * recipients and tag; nothing happens until register() is called, and each call wraps the handler
 * current at that moment.
 */
package com.melnenix.android.cnr.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This is a crash reporter by email intent
 */
public class EmailCrashReporter {

    /**
     * The first %s takes applicationTag and the second the exception's simple class name, so tag
     * "app" with a NullPointerException gives "[app] CRASH Android - NullPointerException".
     */
    private static final String SUBJECT_FORMAT = "[%s] CRASH Android - %s";
    private final Context context;
    private final String[] recipients;
    private final String applicationTag;

    public EmailCrashReporter(final Context context, final String[] recipients, final String applicationTag) {
        this.context = context;
        this.recipients = recipients;
        this.applicationTag = applicationTag;
    }

    /**
     * Register the crash handler with the exceptions handler
     */
    public void register() {
        // The default handler set earlier is called after the report, so the app still ends.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The new handler applies to every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {

                // Prepare the subject
                String subject = String.format(SUBJECT_FORMAT,
                        applicationTag,
                        throwable.getClass().getSimpleName());

                // Prepare the email content and attach the stack trace
                StringWriter swMailContent = new StringWriter();

                // Exception
                swMailContent.append(throwable.getClass().getName()).append(" : ").append(throwable.getMessage()).append('\n').append('\n');

                // Device
                swMailContent.append("DEVICE\n").append("--\n");
                swMailContent.append("Brand: ").append(Build.BRAND).append('\n');
                swMailContent.append("Device: ").append(Build.DEVICE).append('\n');
                swMailContent.append("Model: ").append(Build.MODEL).append('\n');
                swMailContent.append("API: ").append(String.valueOf(Build.VERSION.SDK_INT)).append('\n');
                swMailContent.append('\n').append('\n');

                // Thread
                swMailContent.append("THREAD\n").append("--\n");
                swMailContent.append(thread.toString()).append('\n').append('\n');

                // Stack trace
                swMailContent.append("STACKTRACE\n").append("--\n");
                // The PrintWriter writes into the same StringWriter, so the stack trace follows
                // the headers already appended.
                PrintWriter printWriter = new PrintWriter(swMailContent);
                throwable.printStackTrace(printWriter);

                Intent intent = new Intent(Intent.ACTION_SEND);
                // This MIME type asks for apps that handle email messages rather than any share
                // target.
                intent.setType("message/rfc822");
                // Starting an activity from a Context that is not an Activity requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, swMailContent.toString());
                context.startActivity(intent);
                // With no earlier handler, the chain stops here.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
