package net.telvonix.httpserver.http.workers.simple;

/**
 * The response a SimpleWorkerInterface returns.
 */
public class SimpleResponse {
}
