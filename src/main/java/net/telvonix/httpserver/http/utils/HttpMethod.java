/*
 * Lists the three HTTP request methods GET, POST and HEAD.
 */
package net.telvonix.httpserver.http.utils;

public enum HttpMethod {

    GET,
    POST,
    HEAD
};
