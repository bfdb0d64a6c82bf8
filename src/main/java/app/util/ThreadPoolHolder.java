/*
 * Holds one small executor, built when the class loads and shared by background work such as
 * DocumentScanner's scans.
 */
package app.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHolder {

    public static ExecutorService threadPool;

    static {
        int corePoolSize = 1;
        int maximumPoolSize = 2;
        int keepAliveTime = 3000;
        int blockingQueueMax = 3;
        // One core thread runs the first task, and up to three more wait in the queue. A fifth
        // task, arriving with the queue full, starts a second thread, which stops after 3000 ms
        // idle. Once both threads are busy and the queue is full, the oldest waiting task is
        // dropped without running.
        threadPool = new ThreadPoolExecutor(
                corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(blockingQueueMax),
                Executors.defaultThreadFactory(),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public static ExecutorService getThreadPool() {
        return threadPool;
    }
}
