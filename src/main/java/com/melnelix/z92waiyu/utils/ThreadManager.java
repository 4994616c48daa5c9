package com.melnelix.z92waiyu.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executors: normalPool for short work, downloadPool for downloads.
 */
public class ThreadManager {

    public static final ExecutorService normalPool = Executors.newFixedThreadPool(4);

    public static final ExecutorService downloadPool = Executors.newFixedThreadPool(3);
}
