/*
 * Callbacks for server start-up on an address and port, and for each request's outcome.
 */
package net.telvonix.httpserver.http.events;

public interface ServerEventListener {

    void onServerReady(String pAddr, int pPort);

    void onRequestError(String pErrorMessage);

    void onRequestServed(String pEntityDescription);
}
