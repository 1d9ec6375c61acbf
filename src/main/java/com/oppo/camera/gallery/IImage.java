package com.oppo.camera.gallery;

/**
 * One picture or video of an image list.
 */
public interface IImage {
}
