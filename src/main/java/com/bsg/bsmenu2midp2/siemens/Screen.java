/*
 * Canvas that draws whatever its MIDlet puts in content, chosen by screenType: 0 paints the
 * loading gauge, 1 a centred menu, 2 defers to the MIDlet's painter, and any other value draws a
 * title and body page. Soft-key labels are drawn along the bottom. Keys move the menu selection or
 * fire the Command of the soft key whose stored code matches. showNotify starts a thread that
 * repaints every 100 ms until hideNotify clears running, then asks the MIDlet for its next screen.
 */
package com.bsg.bsmenu2midp2.siemens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Screen extends Canvas implements Runnable
{
    public MenuMIDlet midlet;
    public Object content;
    public String[] stringTable;
    public boolean running;
    public int screenType;
    public int offsetX;
    public int offsetY;
    public Command collectCommand = new Command("", Command.SCREEN, 0);
    public int step = 10;

    private Thread thread;

    protected void paint(Graphics g)
    {
        if (screenType == 0)
        {
            midlet.paintLoading(g, midlet.gauge.getValue());
            return;
        }

        // For type 1 and above, content is an array: image, entries or title, the selection or
        // body, the soft keys, and on text pages an int array at slot 4 whose fifth value shifts
        // the title right.
        Object[] c = (Object[])content;
        if (screenType == 2)
            midlet.paintScreen(g);
        else
        {
            g.setColor(midlet.backgroundColor);
            g.fillRect(0, 0, 132, 176);
            if (c[0] != null)
                g.drawImage((Image)c[0], 66, 88, Graphics.HCENTER | Graphics.VCENTER);

            if (screenType == 1)
            {
                String[] entries = (String[])c[1];
                // Centres the rows on y 88: three entries of height 20 give a start of 88 - 30 =
                // 58, so rows sit at 58, 78 and 98.
                int y = 88 - entries.length * midlet.itemHeight / 2;
                g.setFont(midlet.textFont);
                for (int i = 0; i < entries.length; i++)
                {
                    g.setColor(i == ((int[])c[2])[0] ? midlet.highlightColor : midlet.textColor);
                    // Style 1 centres each entry on x 66, and any other style left-aligns it at x
                    // 4.
                    g.drawString(entries[i], midlet.style == 1 ? 66 : 4, y + i * midlet.itemHeight, midlet.style == 1 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
                }
            }
            else
            {
                drawText(g, (String)c[1], midlet.titleFont, offsetX + ((int[])c[4])[4], offsetY, Graphics.TOP | Graphics.LEFT);
                drawText(g, (String)c[2], midlet.textFont, offsetX + 2, offsetY + midlet.titleFont.getHeight() + 4, Graphics.TOP | Graphics.LEFT);
            }
        }
        softKeys(g);
    }

    protected void softKeys(Graphics g)
    {
        Object[][] keys = (Object[][])((Object[])content)[3];
        for (int i = 0; i < keys.length; i++)
        {
            // Code -6 is the one leftSoftKey stores and puts the label at the left edge; any other
            // code goes to the right edge.
            boolean left = ((Integer)keys[i][2]).intValue() == -6;
            drawText(g, (String)keys[i][0], midlet.textFont, left ? 2 : 130, 176 - midlet.textFont.getHeight(), left ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.RIGHT);
        }
    }

    protected void keyPressed(int keyCode)
    {
        Object[] c = (Object[])content;
        int action = getGameAction(keyCode);
        if (screenType == 1 && (action == UP || action == DOWN))
        {
            int count = ((String[])c[1]).length;
            // The new index is written to both the MIDlet and the content's selection array, so
            // paint and commandAction agree.
            midlet.selected = ((int[])c[2])[0] = (midlet.selected + (action == UP ? count - 1 : 1)) % count;
            repaint();
            return;
        }

        if (action == FIRE)
            keyCode = -6;
        Object[][] keys = (Object[][])c[3];
        for (int i = 0; i < keys.length; i++)
            if (((Integer)keys[i][2]).intValue() == keyCode)
                midlet.commandAction((Command)keys[i][1], this);
    }

    public synchronized void showNotify()
    {
        running = true;
        // Only one thread is ever started; a call while it is alive just sets running again.
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void hideNotify()
    {
        running = false;
    }

    public void run()
    {
        while (running)
        {
            repaint();
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
            }
        }
        thread = null;
        // This is reached only after running is cleared, so hiding the screen is what lets the
        // MIDlet move on.
        midlet.showScreen();
    }

    public String replace(String text, String placeholder, String value)
    {
        int i = text.indexOf(placeholder);
        // Only the first match is replaced: "#" with "x" in "a#b#" gives "axb#".
        return i < 0 ? text : text.substring(0, i) + value + text.substring(i + placeholder.length());
    }

    public int titleWidth(String text)
    {
        return midlet.titleFont.stringWidth(text);
    }

    public String wrap(String text, int width)
    {
        String result = "";
        String line = null;
        // The added space makes the loop also take the last word.
        text += ' ';
        for (int start = 0, end; (end = text.indexOf(' ', start)) >= 0; start = end + 1)
        {
            String word = text.substring(start, end);
            if (line == null)
                line = word;
            else if (midlet.textFont.stringWidth(line + ' ' + word) <= width)
                line += ' ' + word;
            else
            {
                result += line + '\n';
                line = word;
            }
        }
        return result + line;
    }

    public int textHeight(String text)
    {
        int lines = 1;
        // One line is counted per newline plus one, so "a\nb" is two lines high and an empty
        // string is one.
        for (int i = 0; (i = text.indexOf('\n', i) + 1) > 0; )
            lines++;
        return lines * midlet.textFont.getHeight();
    }

    public void drawText(Graphics g, String text, Font font, int x, int y, int anchor)
    {
        g.setFont(font);
        g.setColor(midlet.textColor);
        // Using <= lets a trailing newline draw an empty last line, and empty text draws one empty
        // line.
        for (int start = 0, end; start <= text.length(); start = end + 1, y += font.getHeight())
        {
            end = text.indexOf('\n', start);
            if (end < 0)
                end = text.length();
            g.drawString(text.substring(start, end), x, y, anchor);
        }
    }
}
