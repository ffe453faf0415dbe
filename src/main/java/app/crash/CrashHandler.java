/*
 * Captures uncaught exceptions for the whole process, writes each one as a text log file in a
 * cache subdirectory, and can later upload and delete saved logs. Constructing it installs it as
 * the default handler. uncaughtException writes the log through handleException and writeCrashLog,
 * gives the latest text to callback if one is set, then passes the exception to the handler it
 * replaced. ensureLogDir resolves the directory lazily, and both writing and uploading call it
 * first so logDir is set before use.
 */
package app.crash;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.sdk.ad.dispatch.task.BackgroundTask;
import ad.dispatch.DtEngine;
import app.sdk.ad.dispatch.util.HttpUtils;
import ad.dispatch.util.Logger;

/**
 * 崩溃日志捕获处理器.<br/>
 * 将崩溃信息写入缓存目录，并可上传已保存的崩溃日志。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Set the first time getInstance runs and never reset.
     */
    public static CrashHandler instance;

    /**
     * The field is static, so setFileSuffix changes the name of every later log written by any
     * instance.
     */
    public static String fileSuffix = "_crash.log";

    public Context context;

    public String logDir;

    /**
     * Holds the most recently written log, which uncaughtException passes to callback.
     */
    public StringBuffer lastLog;

    public LogListener callback;

    /** The default handler this one replaced. */
    public Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Building any instance replaces the process-wide default handler; the handler it replaced
     * gets each uncaught exception after this one.
     */
    public CrashHandler(Context context) {
        this.context = context;

        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashHandler getInstance(Context context){
        if(instance == null){
            instance = new CrashHandler(context);
        }

        return instance;
    }

    public void uploadLogs(){
        ensureLogDir();

        File logDir = new File(this.logDir);
        Map<String, File> files = new HashMap<>();
        // The filter puts every non-empty file into files, keyed by name, and returns false, so
        // the array from listFiles stays empty and files is what the rest of the method uses.
        logDir.listFiles(pathname -> {
            if(pathname.exists() && pathname.length() > 0){
                files.put(pathname.getName(), pathname);
            }

            return false;
        });

        if(files.isEmpty()){
            return;
        }

        // The upload runs on a background task, and files are deleted only after HttpUtils.upload
        // returns without throwing; if it throws, they stay for the next call.
        new BackgroundTask<Void, Void, String>(){
            @Override
            public String doInBackground(Void... voids) {
                try {
                    String result = HttpUtils.upload("http://logs.upload.example:7000/sdk_log/uploads", null, files);

                    for(File file: files.values()){
                        if(file == null || !file.exists()){
                            continue;
                        }

                        file.delete();
                    }

                    files.clear();

                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPostExecute(String s) {
                Logger.log(String.format("update logs success : %s", s));
            }
        }.execute();
    }

    public final void writeCrashLog(Throwable error){
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        error.printStackTrace(printWriter);
        Throwable cause = error.getCause();
        // Appends the trace of each cause in turn until getCause returns null.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String stacktrace = result.toString();
        printWriter.close();

        StringBuffer log = new StringBuffer();

        long timestamp = System.currentTimeMillis();

        // The header records time, device model, app version, available and total memory, and IP,
        // each line ending in CRLF. The stack traces and a blank line follow it.
        log.append(">>>>>>>>>>>>>>时间 ");
        log.append(DtEngine.formatDate(new Date(timestamp),"yyyy-MM-dd HH:mm:ss"));
        log.append(">>>>>>>>>>>>>> ");
        log.append("\r\n");

        log.append(">>>>>>>>>>>>>>手机型号 ");
        log.append(DtEngine.getDeviceModel(context));
        log.append(">>>>>>>>>>>>>> ");
        log.append("\r\n");

        log.append(">>>>>>>>>>>>>>应用版本号 ");
        log.append(DtEngine.getAppVersion(context));
        log.append(">>>>>>>>>>>>>> ");
        log.append("\r\n");

        log.append(">>>>>>>>>>>>>>可用/总内存 ");
        log.append(DtEngine.getAvailableMemory(context) + "/" + DtEngine.getTotalMemory(context));
        log.append(">>>>>>>>>>>>>> ");
        log.append("\r\n");

        log.append(">>>>>>>>>>>>>>IP ");
        log.append(DtEngine.getIpAddress());
        log.append(">>>>>>>>>>>>>> ");
        log.append("\r\n");

        log.append(stacktrace);
        log.append("\r\n");
        log.append("\r\n");

        lastLog = log;

        String logName = buildLogName("error", timestamp);
        DtEngine.writeFile(logDir, logName, log.toString(), "utf-8");

        Logger.log(String.format("catched crash log, file name : %s", logName));
    }

    public final String buildLogName(String type, long timestamp){
        // The name is type, an underscore, the current time in milliseconds, then fileSuffix; with
        // the default suffix this gives error_<millis>_crash.log.
        return type + "_" + System.currentTimeMillis() + fileSuffix;
    }

    public CrashHandler setFileSuffix(String suffix){
        // A null or empty suffix keeps the current one; otherwise "app" gives names ending in
        // _app_crash.log.
        if(!TextUtils.isEmpty(suffix)){
            fileSuffix = String.format("_%s_crash.log", suffix);
        }

        return this;
    }

    public final void ensureLogDir(){
        // Once logDir is set, later calls return at once, so the directory under getCacheDir is
        // created only on the first call.
        if(!TextUtils.isEmpty(logDir)){
            return;
        }

        File parent = new File(context.getCacheDir(), "/.duot_sdk_crash_log");
        parent.mkdirs();

        logDir = parent.getAbsolutePath();
    }

    public final void handleException(Throwable error) {
        if(error == null){
            return;
        }

        ensureLogDir();
        writeCrashLog(error);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex);

        if(callback != null){
            callback.onLogReady(lastLog);
        }

        // Passing the exception on lets the replaced handler do its usual crash handling after the
        // log has been written.
        if(previousHandler != null){
            previousHandler.uncaughtException(thread, ex);
        }
    }

    public interface LogListener{
        void onLogReady(StringBuffer logs);
    }
}
