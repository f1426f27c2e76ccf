/*
 * Declares no endpoints; HttpServiceFactory hands it to Retrofit to build the service proxy.
 */
package com.jalrotro.kommander.http;

public interface ApiService {
}
