package net.telvonix.httpserver.http.workers.simple;

/**
 * The request a SimpleWorkerInterface handles.
 */
public class SimpleRequest {
}
