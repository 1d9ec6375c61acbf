package com.oppo.camera.gl;

/**
 * The root that hosts a GLView content pane and redraws it on request.
 */
public interface GLRoot {
    public void setContentPane(GLView content);
    public void requestRender();
}
