// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.opengl.texture;

public interface ITexture {
    void load();

    void unload();

    boolean isLoadedToHardware();
}
