/*
 * Stand-in for Processing 1.x's software 3D renderer, which the served Processing core no longer
 * has. The sketch names it by string but only draws in 2D, so this draws through Java2D.
 * Like the renderer it stands in for, it keeps pixels[] as the surface's own buffer, so that
 * blend() does not copy the whole surface each way for every circle.
 */
package processing.core;

import java.awt.image.DataBufferInt;

public class PGraphics3D extends PGraphicsJava2D {

  @Override
  public void loadPixels() {
    pixels = ((DataBufferInt) getRaster().getDataBuffer()).getData();
  }

  @Override
  public void updatePixels(int x, int y, int c, int d) {
    modified = true;
  }
}
