/*
 * Cuts one image, loaded from a resource path or passed in, into equal tiles and draws them by
 * index, stored row by row so index equals row times columns plus column.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSheet
{
    public int columns;
    public byte[] tileLayers;
    public Image[] tiles;
    public int rows;
    public byte[] frameDelays;

    public byte[] tileTypes;

    public int width;
    public int height;

    public TileSheet(String path, int tw, int th)
    {
        Image imgSrc = null;
        try
        {
            imgSrc = Image.createImage(path);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // On load failure tiles stays null and size fields stay zero, so drawTile draws
            // nothing.
            return;
        }
        this.width = tw;
        this.height = th;
        // Integer division drops partial tiles: a 100 by 40 image with 16 by 16 tiles gives 6
        // columns, 2 rows, 12 tiles.
        this.columns = imgSrc.getWidth() / tw;
        this.rows = imgSrc.getHeight() / th;

        this.tiles = new Image[this.columns * this.rows];

        int i = 0;
        for (int y = 0; y < this.rows; y++)
        {
            for (int x = 0; x < this.columns; x++)
            {
                this.tiles[i++] = Image.createImage(imgSrc, x * tw, y * th, tw, th, 0);
            }
        }
    }

    public TileSheet(Image imgSrc, int tw, int th)
    {
        this.width = tw;
        this.height = th;
        this.columns = imgSrc.getWidth() / tw;
        this.rows = imgSrc.getHeight() / th;

        this.tiles = new Image[this.columns * this.rows];

        int i = 0;
        for (int y = 0; y < this.rows; y++)
        {
            for (int x = 0; x < this.columns; x++)
            {
                this.tiles[i++] = Image.createImage(imgSrc, x * tw, y * th, tw, th, 0);
            }
        }
    }

    public final void drawTile(Graphics g, int idx, int x, int y)
    {
        if (this.tiles == null) {
            return;
        }
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x, y mark the top-left corner; idx must be
        // below columns times rows.
        g.drawImage(this.tiles[idx], x, y, 20);
    }
}
