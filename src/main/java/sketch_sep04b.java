/*
 * Animates 40 particle bursts in an 800×600 3D Processing window: setup fills the array, and each
 * draw call clears to black, then has every Explosion draw its circles before it grows or shrinks.
 * An Explosion keeps a list of FCircle sprites, where the first moves by its own random velocity
 * and the rest are placed each frame on a spiral around it. Each FCircle renders a ring gradient
 * into an offscreen PGraphics once, then blends it additively at its Vertex, which wraps at the
 * window edges. Circles added during growth reuse the previous circle's Colour object and frame.
 */
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PGraphics;

public class sketch_sep04b extends PApplet {

final int NUM_EXPLOSIONS = 40;
Explosion[] fireworks = new Explosion[NUM_EXPLOSIONS];    
    public void setup() {
  size(800, 600, "processing.core.PGraphics3D");

  noStroke();

  for (int index = 0;index<NUM_EXPLOSIONS;index++)
  {
       fireworks[index] = new Explosion();
  }
}

public void draw() {
  background(0);
  
  for (int index = 0;index<NUM_EXPLOSIONS;index++)
  {
      Explosion e = fireworks[index];
      // Draw runs before Grow, so by the time Grow copies the last circle's frame, that circle has
      // already rendered it.
      e.Draw();
      e.Grow();
      
  }

}
        
    class Coord {

        /**
         * Depth range for random positions and for the wrap in Vertex.Move.
         */
        final float MAX_Z = 100.0f;
        public float x, y, z;

        public Coord() {
            // Processing's random excludes its upper bound, so positions fall in [0, width), [0,
            // height) and [0, MAX_Z).
            x = random(0, width);
            y = random(0, height);
            z = random(0, MAX_Z);
        }

        public Coord(float xF, float yF, float zF) {
            x = xF;
            y = yF;
            z = zF;
        }
    }

    /**
     * Inherits Coord with added functionality for the movement of points in a
     * Coordinate system Can be treated a Vector class
     *
     *
     */
    class Vertex extends Coord {

        /**
         * Per-frame displacement, fixed at construction, with each axis drawn from [-3, 3).
         */
        private Vector myVector;

        public Vertex() {
            super();
            InitVector();
        }

        public Vertex(float xF, float yF, float zF) {
            super(xF, yF, zF);
            InitVector();
        }

        private void InitVector() {
            float xV, yV, zV;
            final float MAX_VELOCITY = 3.0f;

            xV = random(-MAX_VELOCITY, MAX_VELOCITY);
            yV = random(-MAX_VELOCITY, MAX_VELOCITY);
            zV = random(-MAX_VELOCITY, MAX_VELOCITY);

            myVector = new Vector(xV, yV, zV);
        }

        /**
         * Adds the objects Vector values to it's point
         */
        public void Move() {
            x = x + myVector.x;
            y = y + myVector.y;
            z = z + myVector.z;

            // Wraps at the edges: past the far edge back in at zero, below zero in at the far edge.
            x = (x % width + width) % width;
            y = (y % height + height) % height;
            // Adding the modulus back cancels Java's negative remainder: with MAX_Z 100, z of -2.5
            // becomes 97.5 and 101.5 becomes 1.5.
            z = (z % MAX_Z + MAX_Z) % MAX_Z;
        }
    }

    class Vector extends Coord {

        public Vector() {
            super();
        }

        public Vector(float xF, float yF, float zF) {
            super(xF, yF, zF);
        }
    }

    class Colour {

        public int r, g, b, a;

        public Colour() {
            // Casting the float from [32, 255) gives 32 to 254, which keeps every channel away
            // from black.
            r = (int) random(32, 255);
            g = (int) random(32, 255);
            b = (int) random(32, 255);
            a = 255;  //alpha starts at 100%
        }

        public Colour(int rF, int gF, int bF, int aF) {
            r = rF;
            g = gF;
            b = bF;
            a = aF;
        }

        /**
         * Returns a new colour object with each RGBA value decremented by the
         * argument's value Bottoms out at 0
         *
         * @param decrementValue amount subtracted from each component
         * @return the darkened colour
         */
        public Colour GetDarkened(int decrementValue) {
            // Each channel is clamped at zero, so r 40 darkened by 250 gives 0, not -210.
            int rF = max(0, r - decrementValue);
            int gF = max(0, g - decrementValue);
            int bF = max(0, b - decrementValue);
            int aF = max(0, a - decrementValue);

            return new Colour(rF, gF, bF, aF);
        }
    }

    /**
     * Concentric circles of gradually increasing transparency
     *
     */
    class FCircle {

        private float numRings = 50.0F;
        private final float RING_INCREASE_AMOUT = .1f;
        private Vertex myPoint;
        private Colour myColor;
        /**
         * The offscreen frame is 4×MAX_RADIUS (80 px) square, and the blend target on screen is
         * MAX_RADIUS square.
         */
        private final int MAX_RADIUS = 20;
        private PGraphics myFrame = null;

        public FCircle() {
            myPoint = new Vertex();
            myColor = new Colour();
        }

        public FCircle(Vertex v, Colour c) {
            myColor = c;
            myPoint = v;
        }

        public FCircle(Vertex v, Colour c, PGraphics f) {
            myColor = c;
            myPoint = v;
            myFrame = f;
        }

        /**
         * Draws the contents of myFrame to the window
         */
        public void Draw() {
            // The frame is built lazily on the first Draw, unless a constructor passed one in.
            if (myFrame == null) {
                Render();
            }

            // ADD blending makes overlapping particles brighten instead of covering each other.
            blend(myFrame, 0, 0, width, height,
                    (int) myPoint.x, (int) myPoint.y, MAX_RADIUS, MAX_RADIUS,
                    ADD);
        }

        /**
         * Allocates myFrame with a Graphics context unassociated with any other
         */
        private void Render() {
            PGraphics tempG = createGraphics(MAX_RADIUS * 4, MAX_RADIUS * 4, "processing.core.PGraphics3D");

            tempG.beginDraw();

            tempG.background(0, 0, 0, 0);
            tempG.noStroke();
            Colour tempC;

            // With 50 rings, step is (int)(256/50) = 5.
            int step = GetStep();
            int ringSize;

            int x = (MAX_RADIUS * 4) / 2,
                    y = (MAX_RADIUS * 4) / 2;

            // Rings go from largest to smallest, so each smaller, brighter ring is painted over
            // the larger ones.
            for (int i = (int) numRings; i > 0; i--) {
                // The diameter works out to 2·i: for i = 50 it is 20·50·5/50 = 100, and for i = 1
                // it is 2.
                ringSize = parseInt(MAX_RADIUS * i * step / numRings);

                // Outer rings are darkened by up to 250 (alpha 5) and the innermost by 5 (alpha
                // 250), which gives a bright, opaque centre.
                tempC = myColor.GetDarkened(i * step);
                tempG.fill(tempC.r, tempC.g, tempC.b, tempC.a);
                tempG.ellipse(x, y, ringSize, ringSize);
            }

            tempG.endDraw();

            myFrame = tempG;
        }

        public PGraphics GetFrame() {
            return myFrame;
        }

        /**
         * Allows for proper calling of myPoint.Move()
         */
        public void Move() {
            myPoint.Move();
        }

        /**
         * Allows for additional Vertices to be treated as pretty much identical
         * to master Vertex
         */
        public void Move(Vertex newVertex) {
            // The follower's position is reset to the spiral point and then offset by its own
            // velocity, which adds a small jitter.
            myPoint.x = newVertex.x;
            myPoint.y = newVertex.y;
            myPoint.z = newVertex.z;

            myPoint.Move();
        }

        /**
         * returns the point of the concentric circles center
         */
        public Vertex GetVertex() {
            return myPoint;
        }

        /**
         * returns the colour of the circles
         */
        public Colour GetColor() {
            return myColor;
        }

        private int GetStep() {
            return (int) (256.0f / numRings);
        }
    }

    class Explosion {

        /**
         * Index 0 is the head circle, which is never removed, and the list always holds at least
         * one element.
         */
        private ArrayList<FCircle> myCircles = new ArrayList<FCircle>();       
        private final float MAX_OFFSET = 5.0f;
        private final int MAX_PARTICLES = 100;
        /**
         * The explosion grows until it has more than MAX_PARTICLES circles, then shrinks back to
         * one, which takes 100 frames each way.
         */
        private boolean growing = true;
        private float nextAngle = 0.0f;
        private final float ANGLE_CHANGE = PI / 50;
        
   
        public Explosion() {
        myCircles.add(new FCircle());
        }
        

        public void Draw() {
            for (int i = 0; i < myCircles.size(); i++) {
                FCircle fc = myCircles.get(i);
                fc.Draw();
                
                // The angle advances by PI/50 for each circle in each frame, so followers fan out
                // along a rotating spiral.
                nextAngle = nextAngle + ANGLE_CHANGE;
                nextAngle = nextAngle % TWO_PI;                
                // When i > 0, the head has already moved this frame, so followers are placed
                // around its new position. The offset radius equals the index: with head (400,
                // 300), i = 3 and angle 0, v is (403, 300).
                Vertex v = GetRelativeVertex(myCircles.get(0).GetVertex(), nextAngle, i);
                if (i == 0)
                {
                    fc.Move();
                    
                } else {
                fc.Move(v);
                }
            }
        }
        
        /**
         * Only the coordinates of the returned Vertex are used by FCircle.Move(Vertex); its random
         * velocity goes unused.
         */
        private Vertex GetRelativeVertex(Vertex v, float angle, float offset){
            return new Vertex(v.x + offset * cos(angle),v.y + offset*sin(angle), v.z);
        }

        /**
         * Determines direction of growth/shrink and sets accordingly
         */
        public void Grow() {
            if (growing == false) {
                Shrink();
            } else {
                    // Grow always extends from the newest circle, so the list forms a random walk
                    // away from the head.
                    FCircle f = myCircles.get(myCircles.size() - 1);
                    Vertex v = f.GetVertex();                                
                    // Each new circle starts within MAX_OFFSET units of the last one on every axis.
                    Vertex v2 = new Vertex((v.x + random(-MAX_OFFSET, MAX_OFFSET)),(v.y + random(-MAX_OFFSET, MAX_OFFSET)),(v.z + random(-MAX_OFFSET, MAX_OFFSET)));   
           
                    // Passing the existing frame stops each new circle from creating its own
                    // PGraphics.
                    FCircle f2 = new FCircle(v2, f.GetColor(), f.GetFrame());
                    myCircles.add(f2);
                }

                // The size becomes 101 on the 100th growth frame, which flips the direction.
                if (myCircles.size() > MAX_PARTICLES) {
                    growing = false;
                }
            }

            private void Shrink() {
                // Index 1 is removed, never 0, so the head keeps its position and velocity. This
                // call is safe because growing is reset before the size drops below 2.
                myCircles.remove(1);
                
                if (myCircles.size() < 2) {
                    growing = true;
                }
            }
        }

   static public void main(String[] passedArgs) {
    // The second argument names the PApplet subclass that Processing launches.
    String[] appletArgs = new String[] { "--bgcolor=#F0F0F0", "sketch_sep04b" };
    PApplet.main(appletArgs);
  }
}
