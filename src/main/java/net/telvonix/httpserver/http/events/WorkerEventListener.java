/*
 * Callbacks a worker uses to report each failed or served request.
 */
package net.telvonix.httpserver.http.events;

public interface WorkerEventListener {

    void onRequestError(String pErrorMessage);
    void onRequestServed(String pEntityDescription);

}
