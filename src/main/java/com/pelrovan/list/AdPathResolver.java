/*
 * Maps an ad image address to the local name the image is stored under.
 */
package com.pelrovan.list;

interface AdPathResolver {
    String resolvePath(String imageUrl);
}
