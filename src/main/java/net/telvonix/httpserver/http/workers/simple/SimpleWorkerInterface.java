/*
 * Turns one SimpleRequest into a SimpleResponse, or fails with SimpleWorkerException.
 */
package net.telvonix.httpserver.http.workers.simple;

public interface SimpleWorkerInterface {

    SimpleResponse handlePackage(SimpleRequest pRequest) throws SimpleWorkerException;
}
