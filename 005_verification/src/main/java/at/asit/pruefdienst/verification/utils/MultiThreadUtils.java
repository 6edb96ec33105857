/*
 * Lazily creates and shares one ForkJoinPool sized to the processor count, whose worker threads
 * get a 'pdfWorker-' name prefix and this class's class loader as context loader.
 */
package at.asit.pruefdienst.verification.utils;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;

import lombok.experimental.UtilityClass;

@UtilityClass
public class MultiThreadUtils {

    private static ForkJoinPool instance;

    /**
     * Returns the singleton instance of the parallel ForkJoinPool for PDF
     * signature verification.
     *
     * @return the parallel ForkJoinPool instance
     */
    public static synchronized ForkJoinPool getInstance() {
        // Being synchronized, only one pool is ever built, even when first called from several
        // threads.
        if (instance == null) {
            instance = myForkJoinPool();
        }
        return instance;
    }

    private static ForkJoinPool myForkJoinPool() {
        int threads = Runtime.getRuntime().availableProcessors();
        return new ForkJoinPool(threads, makeFactory("pdfWorker-"), null, false);
    }

    private static ForkJoinPool.ForkJoinWorkerThreadFactory makeFactory(String prefix) {
        return pool -> {
            ForkJoinWorkerThread worker = ForkJoinPool.defaultForkJoinWorkerThreadFactory.newThread(pool);
            // The JDK default name 'ForkJoinPool-1-worker-1' keeps everything after its first
            // hyphen, giving 'pdfWorker-1-worker-1'.
            worker.setName(prefix + extractExistingNameElement(worker.getName()));
            worker.setContextClassLoader(MultiThreadUtils.class.getClassLoader());
            return worker;
        };
    }

    private static String extractExistingNameElement(String name) {
        try {
            // A name without a hyphen yields a one-element array, so index 1 throws and the whole
            // name is kept.
            return name.split("-", 2)[1];
        } catch (Exception e) {
            return name;
        }
    }

}
