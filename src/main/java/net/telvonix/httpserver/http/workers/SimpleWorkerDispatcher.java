package net.telvonix.httpserver.http.workers;

/**
 * The worker WorkerFactory returns when no registered pattern matches a request.
 */
public class SimpleWorkerDispatcher extends AbstractWorker {
}
