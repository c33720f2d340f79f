package net.telvonix.httpserver.http.workers;

/**
 * Base of the worker classes registered in WorkerFactory; each request gets a new instance
 * made with the public no-arg constructor.
 */
public abstract class AbstractWorker {
}
