/*
 * The two HTTP verbs HttpClient supports; request sends name() as the method.
 */
package com.pelrovan.com.pelrovan.gen;

public enum HttpMethod {
    GET, POST
}
