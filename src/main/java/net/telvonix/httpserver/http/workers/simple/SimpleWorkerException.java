package net.telvonix.httpserver.http.workers.simple;

/**
 * A failure of SimpleWorkerInterface.handlePackage.
 */
public class SimpleWorkerException extends Exception {
}
