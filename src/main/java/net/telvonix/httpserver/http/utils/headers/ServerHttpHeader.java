/*
 * Renders a fixed Server header line that ends with the shared line separator.
 */
package net.telvonix.httpserver.http.utils.headers;

public class ServerHttpHeader extends HttpHeader {

    @Override
    public String toString() {
        return "Server: AndroidHTTPServer (android/linux)" + HEADER_LINE_SEPARATOR;
    }
}
