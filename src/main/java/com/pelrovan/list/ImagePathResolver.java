/*
 * Maps an image address to the local path the image is read from.
 */
package com.pelrovan.list;

interface ImagePathResolver {
    String resolvePath(String imageUrl);
}
