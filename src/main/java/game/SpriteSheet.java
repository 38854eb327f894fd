/*
 * Wraps one image as a grid of equal frames and draws it whole, by frame, centred or aligned
 * inside a 176 by 208 area. Every draw loads the image if needed and skips drawing when loading
 * fails; unload drops the image so the next draw reloads it. Each draw narrows the clip to what it
 * draws and leaves it so, so callers reset the clip before other drawing.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet 
{ 
  public int imageWidth, imageHeight, areaWidth = 176, areaHeight = 208;
  public int cols = 1;
  public int rows = 1;
  public int frameWidth;
  public int frameHeight;
  private String  path;
  public boolean loaded;
  public Image image;

  public SpriteSheet (String filename, int ncols, int nrows, boolean load) 
  {
    this.imageHeight = 0;
    this.imageWidth = 0;
    // Frame size stays 1 by 1 until a load succeeds.
    this.frameWidth = 1;
    this.frameHeight = 1;
    this.path = filename;
    this.cols = ncols;
    this.rows = nrows;
    this.image = null;
    this.loaded = false;
    if (load)
      this.load();
  }

  public final void unload ()
  {
    this.image = null;
    this.loaded = false;
  }
  /**
   * Aligns and draws the whole image through drawAt, not a single frame.
   */
  public final void drawFrame (Graphics g, int x, int y, int align) 
  {
    if (!this.loaded)
       load();
    if (this.loaded) 
      {
        int xMove = 0;
        int yMove = 0;
        // Flags are tested in order, so CENTER_H wins over RIGHT and MIDDLE over BOTTOM; a 100 px
        // wide frame with CENTER_H moves (176 - 100) / 2 = 38 px right.
        if ((align & SpriteSheet.ALIGN_BOTTOM) != 0)
          yMove = this.areaHeight - this.frameHeight;
        if ((align & SpriteSheet.ALIGN_RIGHT) != 0)
          xMove = this.areaWidth - this.frameWidth;
        if ((align & SpriteSheet.ALIGN_CENTER_H) != 0)
          xMove = (this.areaWidth - this.frameWidth) / 2;
        if ((align & SpriteSheet.ALIGN_MIDDLE) != 0)
          yMove = (this.areaHeight - this.frameHeight) / 2;
        this.drawAt (g, xMove + x, yMove + y);
    }
  }

  public final void drawAt (Graphics g, int x, int y) 
  {
    if (!this.loaded)
      this.load();
    if (this.loaded) 
      {
        // The clip covers the whole image.
        g.setClip (x, y, this.imageWidth, this.imageHeight);
        g.drawImage (this.image, x, y, 0);
      }
  }

  public final void drawFrameCentered (Graphics g, int x, int y, int frameID) 
  {
    this.drawTile (g, x - (this.frameWidth >> 1), y - (this.frameHeight >> 1), frameID);
  }

  public final void drawCentered (Graphics g, int x, int y) 
  {
    this.drawAt (g, x - (this.frameWidth >> 1), y - (this.frameHeight >> 1));
  }

  public final void drawTile (Graphics g, int x, int y, int frameID)
  {
    if (!this.loaded)
      this.load();
    if (this.loaded)
      {
        g.setClip (x, y, this.frameWidth, this.frameHeight);
        // Frames run row by row: with 6 columns, frame 8 is column 2, row 1, so the image is
        // shifted left 2 frame widths and up 1 frame height under a frame-sized clip.
        int col = frameID % this.cols;
        if ( col < 0 )
          col = -col;
        int trueX = x - (col * this.frameWidth);
        int trueY = y - (frameID / this.cols * this.frameHeight);
        g.drawImage (this.image, trueX, trueY, 0);
      }
  }

 public final void drawFrameAligned (Graphics g, int x, int y, int frameID, int align)
  {
    if (! this.loaded)
        this.load();
    if (this.loaded) 
      {
        int alignX = 0;
        int alignY = 0;
        if ((align & SpriteSheet.ALIGN_BOTTOM) != 0)
          alignY = this.areaHeight - this.frameHeight;
        if ((align & SpriteSheet.ALIGN_RIGHT) != 0)
          alignX = this.areaWidth - this.frameWidth;
        if ((align & SpriteSheet.ALIGN_CENTER_H) != 0)
          alignX = (this.areaWidth - this.frameWidth) / 2;
        if ((align & SpriteSheet.ALIGN_MIDDLE) != 0)
          alignY = (this.areaHeight - this.frameHeight) / 2;
        this.drawTile (g, alignX + x, alignY + y, frameID);
       }
     }

  public final boolean load()
  {
    try
      {
        this.image = Image.createImage (this.path);
        this.imageWidth = this.image.getWidth();
        this.imageHeight = this.image.getHeight();
        // Frame size is the image size divided by the grid, rounded down.
        this.frameWidth = this.imageWidth / this.cols;
        this.frameHeight = this.imageHeight / this.rows;
        this.loaded = true;
      }
    catch (Exception ex)
      {
        // Any failure, a missing resource included, leaves loaded false and is reported on
        // standard output.
        System.out.println("ERROR: chargement d'Image: " + this.path);
        this.loaded = false;
      }
     return this.loaded;
    }

  public static final int ALIGN_RIGHT = 8;    
  public static final int ALIGN_MIDDLE = 1;   
  public static final int ALIGN_CENTER_H = 2;
  public static final int ALIGN_BOTTOM = 32;  
}
