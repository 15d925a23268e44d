/*
 * Downloads each task's URL on a pooled thread into a file named after the task's id, under
 * files/downloads. When the file's length still matches the saved current size, the download
 * resumes with an HTTP Range request. Tasks are held in a concurrent map keyed by id, which is
 * loaded from DownloadDao when the singleton is first built and kept in step with the table on
 * every status change. The download thread and its callers share the task's status field: stop
 * only changes it, and the read loop checks it before each buffer. Every change is posted on
 * EventRegistry as a DownloadEvent, and init must come before instance().
 */
package com.lorrenia.android.app.common.servcie;

import android.content.Context;

import com.github.snowdream.android.app.downloader.DownloadTask;
import com.lorrenia.android.app.common.db.dao.DownloadDao;
import com.lorrenia.mgps.Util.EventRegistry;
import com.lorrenia.mgps.Util.UtilsMy;
import com.lorrenia.mgps.event.DownloadEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads games' files into the app's files folder, one thread each, keeps the tasks
 * through DownloadDao and posts what happens to them as DownloadEvents.
 */
public class DownloadService {

    /**
     * Any other status, such as 0 for a task never started, counts as startable.
     */
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_FINISHED = 4;
    public static final int STATUS_PAUSED = 12;

    /**
     * Progress events and speed updates go out at most once per 200 ms, not once per buffer.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    private static Context appContext;
    private static DownloadService instance;

    private final File folder;
    /**
     * Keyed by crc_link_type_val, the same key the table uses.
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private DownloadService(Context context) {
        folder = new File(context.getFilesDir(), "downloads");
        // Needs DownloadDao.init to have run already, because getInstance returns null until then.
        for (DownloadTask task : DownloadDao.getInstance().findAll()) {
            if (task.getStatus() == STATUS_DOWNLOADING) {
                // the process ended while it downloaded
                task.setStatus(STATUS_PAUSED);
            }
            tasks.put(task.getCrc_link_type_val(), task);
        }
    }

    /** Called once by the application with its context. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized DownloadService instance() {
        if (instance == null) {
            // Built lazily with the context from init; if init has not run, appContext is null and
            // the constructor fails on it.
            instance = new DownloadService(appContext);
        }
        return instance;
    }

    public DownloadTask findTask(String id) {
        // ConcurrentHashMap rejects null keys, so a null id is answered with null here and never
        // reaches get.
        return id == null ? null : tasks.get(id);
    }

    /** Starts the task's download, or resumes the kept task of the same game. */
    public void start(DownloadTask task) {
        // A task the service already holds takes the place of the caller's object, so a fresh task
        // built for a game already known resumes the kept one.
        DownloadTask kept = tasks.get(task.getCrc_link_type_val());
        if (kept == null) {
            kept = task;
            tasks.put(kept.getCrc_link_type_val(), kept);
        }
        // A second start while a task downloads, or a start after it finished, does nothing and
        // posts nothing, so no second thread is launched for it.
        if (kept.getStatus() == STATUS_DOWNLOADING || kept.getStatus() == STATUS_FINISHED) {
            return;
        }
        kept.setStatus(STATUS_DOWNLOADING);
        // The path is always rebuilt from the folder and the id, whatever the caller set.
        kept.setPath(new File(folder, kept.getCrc_link_type_val()).getPath());
        // The row is saved as downloading before the thread starts; if the process dies, the
        // constructor turns that row into paused on the next run.
        DownloadDao.getInstance().save(kept);
        EventRegistry.instance().post(new DownloadEvent(DownloadEvent.TYPE_STARTED, kept));
        final DownloadTask running = kept;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(running);
            }
        });
    }

    /** Pauses the task's download where it is. */
    public void stop(DownloadTask task) {
        DownloadTask kept = tasks.get(task.getCrc_link_type_val());
        // Only the status changes here; the download thread sees it before its next read, leaves
        // the loop, and saves the last byte count itself.
        if (kept != null && kept.getStatus() == STATUS_DOWNLOADING) {
            changeStatus(kept, STATUS_PAUSED);
        }
    }

    private void changeStatus(DownloadTask task, int status) {
        task.setStatus(status);
        // The save comes before the post, so a subscriber that reads the table sees the new
        // status.
        DownloadDao.getInstance().save(task);
        EventRegistry.instance().post(new DownloadEvent(DownloadEvent.TYPE_STATUS_CHANGED, task));
    }

    private void download(DownloadTask task) {
        File file = new File(task.getPath());
        // Resuming needs the file on disk to match the saved count exactly. With 3,000,000 saved
        // and a 3,000,000-byte file, it asks for bytes=3000000-. If the file has 2,900,000 bytes,
        // done is 0 and the file is rewritten from the start.
        long done = file.length() == task.getCurrentSize() ? task.getCurrentSize() : 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            // The request is sent here, and the Range header must already be set by this point.
            int code = connection.getResponseCode();
            // Any other code, such as 404 or 416, drops the task entirely and deletes its partial
            // file.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                remove(task, file);
                return;
            }
            // A 200 means the server sent the whole file and ignored the range, so counting
            // restarts and the file is opened for overwrite, not append.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            // With a 206 the content length counts only the remaining bytes, so the bytes already
            // on disk are added. For example, 3,000,000 done plus 17,000,000 remaining gives
            // 20,000,000.
            task.setSize(done + connection.getContentLengthLong());
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, done > 0)) {
                byte[] buffer = new byte[8192];
                long since = System.currentTimeMillis();
                long sinceBytes = done;
                int n;
                // The loop ends on a status change or at the end of the stream, where read returns
                // -1.
                while (task.getStatus() == STATUS_DOWNLOADING && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    task.setCurrentSize(done);
                    task.setProgress(done * 100f / task.getSize());
                    long now = System.currentTimeMillis();
                    // Speed is the bytes since the last event scaled to one second. For example,
                    // 600,000 bytes in 250 ms gives 2,400,000 bytes per second, which formatSize
                    // shows as "2.3MB".
                    if (now - since >= PROGRESS_INTERVAL_MS) {
                        task.setSpeed(UtilsMy.formatSize((done - sinceBytes) * 1000 / (now - since)));
                        since = now;
                        sinceBytes = done;
                        EventRegistry.instance().post(new DownloadEvent(DownloadEvent.TYPE_PROGRESS, task));
                    }
                }
            }
            // If the status is still downloading, the stream ended by itself. Only a byte count
            // equal to the size means finished; a stream cut short leaves the task paused so it
            // can resume.
            if (task.getStatus() == STATUS_DOWNLOADING) {
                changeStatus(task, done == task.getSize() ? STATUS_FINISHED : STATUS_PAUSED);
            } else {
                // stop already saved and posted the pause, but more bytes may have been written
                // since, so the final current size is saved here.
                DownloadDao.getInstance().save(task);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed connection or write pauses the task unless stop already did. The byte count
            // is kept, so the next start can resume from it.
            if (task.getStatus() == STATUS_DOWNLOADING) {
                changeStatus(task, STATUS_PAUSED);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The server has no file for the task: the task goes. */
    private void remove(DownloadTask task, File file) {
        // The task is dropped from the map, the table and the disk before the removal event is
        // posted.
        tasks.remove(task.getCrc_link_type_val());
        DownloadDao.getInstance().delete(task);
        file.delete();
        EventRegistry.instance().post(new DownloadEvent(DownloadEvent.TYPE_REMOVED, task));
    }
}
