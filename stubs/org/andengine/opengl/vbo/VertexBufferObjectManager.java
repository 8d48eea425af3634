// Stand-in for AndEngine GLES2 (no registry serves it): plain Java, nothing is drawn.
package org.andengine.opengl.vbo;

/** Token passed to every shape; without GL there are no buffers to manage. */
public class VertexBufferObjectManager {
}
