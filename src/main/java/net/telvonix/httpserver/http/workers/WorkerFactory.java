/*
 * Maps request strings to worker classes by regular expression and builds a fresh worker for each
 * request. Workers are registered in order with addWorker, and getWorker tries the patterns in
 * that order. When no pattern matches, getWorker falls back to SimpleWorkerDispatcher. One eagerly
 * created shared instance holds the map, and the map is synchronized so that registration and
 * lookup may run on different threads.
 */
package net.telvonix.httpserver.http.workers;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class WorkerFactory {

    private static WorkerFactory mInstance = new WorkerFactory();

    /**
     * LinkedHashMap keeps registration order, so the earliest registered pattern wins when several
     * patterns match.
     */
    private Map<Pattern, Class<AbstractWorker>> mWorkers;

    private WorkerFactory() {
        mWorkers = Collections.synchronizedMap(new LinkedHashMap<Pattern, Class<AbstractWorker>>());
    }

    public static WorkerFactory getInstance() {
        return mInstance;
    }

    public void addWorker(Pattern pPattern, Class<AbstractWorker> pWorkerClass) {
        mWorkers.put(pPattern, pWorkerClass);
    }

    public void removeWorker(Pattern pPattern) {
        mWorkers.remove(pPattern);
    }

    public AbstractWorker getWorker(String pRequest) throws IllegalAccessException, InstantiationException {
        AbstractWorker result = null;

        // Iterating a synchronized map needs manual locking on the map itself; without the lock, a
        // concurrent addWorker could raise ConcurrentModificationException mid-loop.
        synchronized (mWorkers) {
            Iterator<Map.Entry<Pattern, Class<AbstractWorker>>> iterator = mWorkers.entrySet().iterator();
            Map.Entry<Pattern, Class<AbstractWorker>> entry;
            Pattern workerPattern;

            while (iterator.hasNext()) {
                entry = iterator.next();
                workerPattern = entry.getKey();

                // matches() needs the whole string to fit, so the pattern "/api/.*" accepts
                // "/api/x" but not "/v1/api/x".
                if (workerPattern.matcher(pRequest).matches()) {
                    // Reflection calls the no-arg constructor; a class without an accessible one
                    // makes this throw to the caller.
                    result = entry.getValue().newInstance();
                    break;
                }
            }
        }

        if (result == null) {
            // dispatch to simple worker
            result = SimpleWorkerDispatcher.class.newInstance();
        }

        return result;
    }
}
