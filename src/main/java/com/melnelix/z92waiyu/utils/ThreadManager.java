package com.melnelix.z92waiyu.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Background executors (daemon threads): normalPool for short work, downloadPool for downloads
 * (a queued task can be taken back with remove).
 */
public class ThreadManager {

    public static final ThreadPoolExecutor normalPool = pool("normal", 4);

    public static final ThreadPoolExecutor downloadPool = pool("download", 3);

    private static ThreadPoolExecutor pool(String name, int threads) {
        return new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        });
    }
}
