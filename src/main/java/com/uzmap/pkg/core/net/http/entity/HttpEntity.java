/*
 * A request body supplied as a whole byte array along with its MIME type.
 */
package com.uzmap.pkg.core.net.http.entity;

/**
 * A request's body: its bytes and their content type.
 */
public interface HttpEntity {

    String getContentType();

    byte[] getContent();
}
