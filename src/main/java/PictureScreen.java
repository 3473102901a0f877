/*
 * Adds a picture catalogue to the shared menu screen. Parallel arrays hold each item's picture,
 * thumbnail, amount, label and paid flag for the first count items, and index selects the current
 * one. In list mode on screen type 2, up and down change index and the thumbnail is drawn over the
 * normal page. In done mode, the full picture is drawn alone on the background with the soft keys.
 */
import com.bsg.bsmenu2midp2.siemens.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PictureScreen extends Screen
{
    public static final int MODE_LIST = 1;
    public static final int MODE_DONE = 2;

    public int mode;
    public Image[] images;
    public Image[] thumbnails;
    public int[] amounts;
    public String[] labels;
    public boolean[] paid;
    public int count;
    public int index;
    public int balance;

    public String formatAmount(int amount)
    {
        return String.valueOf(amount);
    }

    public void loadThumbnails()
    {
        // Only null slots are filled, so repeated calls reuse loaded thumbnails, and a missing
        // resource leaves its slot null.
        for (int i = 0; i < count; i++)
            if (thumbnails[i] == null)
                thumbnails[i] = image("/t" + i + ".png");
    }

    public void loadPicture()
    {
        if (images[index] == null)
            images[index] = image("/" + index + ".png");
    }

    private Image image(String name)
    {
        try
        {
            return Image.createImage(name);
        }
        catch (Exception e)
        {
            // Any load failure yields null, and both paint branches check for null before drawing.
            return null;
        }
    }

    protected void keyPressed(int keyCode)
    {
        int action = getGameAction(keyCode);
        if (mode == MODE_LIST && screenType == 2 && (action == UP || action == DOWN))
        {
            // Adding count - 1 steps back without a negative remainder: with count 3, UP from 0
            // gives (0 + 2) % 3 = 2 and DOWN from 2 gives 3 % 3 = 0.
            index = (index + (action == UP ? count - 1 : 1)) % count;
            repaint();
        }
        else
            super.keyPressed(keyCode);
    }

    protected void paint(Graphics g)
    {
        if (mode == MODE_DONE && screenType == 2)
        {
            g.setColor(midlet.backgroundColor);
            g.fillRect(0, 0, 132, 176);
            if (images[index] != null)
                g.drawImage(images[index], 66, 88, Graphics.HCENTER | Graphics.VCENTER);
            softKeys(g);
        }
        else
        {
            super.paint(g);
            if (mode == MODE_LIST && screenType == 2 && thumbnails[index] != null)
                g.drawImage(thumbnails[index], 66, 88, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
