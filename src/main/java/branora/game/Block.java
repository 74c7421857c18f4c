/*
 * Models one grid block whose pixel position comes from its row and column, with rows counted
 * upward from BOTTOM_Y. Blocks are taken from and returned to a shared free list, and animated in
 * fixed point: one of three start methods sets velocity, acceleration and an optional target, then
 * repeated update calls move the block until it reaches the target. BLOCK_SIZE and BOTTOM_Y are
 * shared by every block and are read whenever a position is computed.
 */
package branora.game;

import java.util.Vector;

class Block
{
  public boolean movement;
  public static int BLOCK_SIZE;  //wxh
  public static int BOTTOM_Y;


  private static final int speedX[] = {3,-3,5,0,-2,5,-5};
  private static final int speedY[] = {-50,-30,10,-40,-20,-25,-10};

  public byte row;
  public byte col;
  public byte color;
  private byte destRow = -1;
  private byte destCol = -1;
  public int x;
  public int y;

  private static final int ACCEL = PNFixed.getFixed(64);
  private int vX;
  private int vY;
  private int fx;
  private int fy;
  private int aX = ACCEL;
  private int aY = ACCEL;



  // pool of released blocks for reuse
  private static Vector listFree = null;
  private static int cntNEW=0;
  /**
   * Reuses the most recently freed block when one exists, resetting its position and target;
   * otherwise it constructs a new one.
   */
  public static Block newBlock(byte row, byte col, byte color) {
    if(listFree==null) listFree = new Vector();
    if(listFree.isEmpty()) {
      return new Block(row, col, color);
    } else {
      Block n = (Block)listFree.elementAt(listFree.size()-1);
      listFree.removeElementAt(listFree.size()-1);
      return n.reset(row, col, color);
    }
  }

  /**
   * Needs newBlock to have run at least once, since that call creates the list.
   */
  public void delBlock() {
    listFree.addElement(this);
  }

  private Block reset(byte row, byte col, byte color) {
    this.color=color;
    this.row=row;
    this.col=col;
    // With BLOCK_SIZE 16 and BOTTOM_Y 200, col 2 and row 1 give x=32 and y=184.
    x=col*BLOCK_SIZE; y=BOTTOM_Y-row*BLOCK_SIZE;
    vX=vY=0;
    destCol = destRow = -1;
    return this;
  }
  private Block(byte row, byte col, byte color)
  {
    this.color=color;
    this.row=row;
    this.col=col;
    x=col*BLOCK_SIZE; y=BOTTOM_Y-row*BLOCK_SIZE;
    vX=vY=0;
  }

  boolean equals(int r, int c) {return (row==r) && (col==c);}

  // advances the motion in fixed point; stops once the target column or row is passed
  public void update(int rt)
  {
    if(!movement) return;
    int ovX = vX;
    int ovY = vY;
    // The time step is rt/512 in fixed point, so rt=256 gives 0.5.
    int deltaT = PNFixed.Div(PNFixed.getFixed(rt), PNFixed.getFixed(512));
    vX+= PNFixed.Mul(aX, deltaT);
    // Moves by the average of the old and new velocity times the step.
    fx+= PNFixed.Mul(ovX+vX, deltaT)>>1;
    vY+= PNFixed.Mul(aY, deltaT);
    fy+= PNFixed.Mul(ovY+vY, deltaT)>>1;
    x = PNFixed.getInt(fx);
    y = PNFixed.getInt(fy);
    // The column stop only triggers once x passes the target in the direction of travel. With
    // destRow -1, the row test stops the block one BLOCK_SIZE below BOTTOM_Y.
    if(destCol>=0 && ((destCol<col && (x<destCol*BLOCK_SIZE)) || (destCol>col && (x>destCol*BLOCK_SIZE)))) {
      col = destCol;
      x = destCol*BLOCK_SIZE;
      movement = false;
    } else if(y>BOTTOM_Y-destRow*BLOCK_SIZE) {
      row = destRow;
      y = BOTTOM_Y-destRow*BLOCK_SIZE;
      movement = false;
    }
  }

  public void startFall(int n)
  {
    // n picks one of seven launch velocities, and a negative vY sends the block upward first.
    vX = PNFixed.getFixed(speedX[n%speedX.length]);
    vY = PNFixed.getFixed(speedY[n%speedY.length]);
    aX = 0;
    aY = ACCEL;
    destCol = destRow = -1;
    fx = PNFixed.getFixed(x);
    fy = PNFixed.getFixed(y);
    movement=true;
  }

  public void startDown(byte deltarow)
  {
    vX = 0;
    vY = PNFixed.getFixed(-row);
    aX = 0;
    aY = ACCEL;
    destRow = (byte)(row+deltarow); destCol = -1;
    fx = PNFixed.getFixed(x);
    fy = PNFixed.getFixed(y);
    movement=true;
  }

  public void startFlip(byte dir)
  {
    vX = PNFixed.getFixed(dir);
    vY = 0;
    // Acceleration takes dir's sign, so the block speeds up toward the target column.
    aX = (dir<0)? -ACCEL:ACCEL;
    aY = 0;
    destCol = (byte)(col+dir); destRow = -1;
    fx = PNFixed.getFixed(x);
    fy = PNFixed.getFixed(y);
    movement=true;
  }
}
