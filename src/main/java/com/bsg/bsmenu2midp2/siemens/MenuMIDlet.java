/*
 * Base MIDlet that loads text tables and an icon from resources, runs the subclass's load step
 * against a progress gauge, then fills the shared Screen with a menu. The menu's content array
 * holds the icon, the entries, the selected index and the soft keys. startApp runs loading on a
 * thread or inline, run moves on to the menu through showScreen, and okCommand dispatches on the
 * selected entry's text. Single-record store helpers read and write saved data.
 */
package com.bsg.bsmenu2midp2.siemens;

import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class MenuMIDlet extends MIDlet implements CommandListener, Runnable
{
    public Screen screen;
    public int style;
    public Font titleFont;
    public Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public int textColor;
    public int backgroundColor;
    public int highlightColor;
    public int selected;
    public int nextScreen;
    public int blink;
    public int itemHeight = 20;
    public int itemGap = 4;
    public Image icon;
    public String[] strings;
    public Command okCommand = new Command("", Command.SCREEN, 0);

    String[] menu;
    Gauge gauge = new Gauge(null, false, 100, 0);
    private boolean loading;

    public MenuMIDlet(Screen screen, boolean fullScreen, boolean loading, int[] colors)
    {
        this.screen = screen;
        screen.midlet = this;
        screen.setFullScreenMode(fullScreen);
        this.loading = loading;
        textColor = colors[0];
        backgroundColor = colors[1];
    }

    public void startApp()
    {
        // strings is set only by a successful first start, so a later startApp after a pause skips
        // reloading.
        if (strings != null)
            return;

        try
        {
            screen.stringTable = table("/table.txt");
            strings = table("/strings.txt");
            icon = Image.createImage("/i.png");
        }
        catch (Exception e)
        {
        }

        // Entries 1 and 2 of the screen's table label the base menu, and commandAction matches
        // against the same strings.
        menu = new String[] { screen.stringTable[1], screen.stringTable[2] };

        // Without a loading thread, load runs here before the screen is shown. With one, the
        // screen appears first at type 0 and paints progress from the gauge while load runs.
        if (!loading)
            run();

        Display.getDisplay(this).setCurrent(screen);

        if (loading)
            new Thread(this).start();
    }

    public void run()
    {
        screen.repaint();
        load(gauge);
        // The gauge is forced full even if load left it lower, so the last loading frame shows
        // completion.
        gauge.setValue(100);
        screen.repaint();
        nextScreen = 1;
        showScreen();
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        // Clearing nextScreen stops showScreen from rebuilding the menu when the screen's refresh
        // thread ends and calls it.
        nextScreen = 0;
        screen.hideNotify();
        notifyDestroyed();
    }

    public void showScreen()
    {
        if (nextScreen == 1)
        {
            // The selection sits in its own one-element array so Screen.keyPressed can update it
            // in place.
            screen.content = new Object[] { icon, menu, new int[] { selected }, new Object[][] { leftSoftKey(strings[1], okCommand) } };
            screen.screenType = 1;
            screen.repaint();
            screen.showNotify();
        }
    }

    public int insertMenuItem(int selected, String label, int position)
    {
        // position must lie between 0 and menu.length. Inserting X at 1 into [A, B] gives [A, X,
        // B], and a selection of 1 becomes 2 so it still marks B.
        String[] entries = new String[menu.length + 1];
        for (int i = 0, j = 0; i < entries.length; i++)
            entries[i] = i == position ? label : menu[j++];
        menu = entries;
        return position <= selected ? selected + 1 : selected;
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c == okCommand)
        {
            // Matching by text keeps actions right after insertMenuItem shifts positions. Collect
            // is routed back in as collectCommand, which this class's own commandAction ignores.
            if (menu[selected].equals(screen.stringTable[1]))
                commandAction(screen.collectCommand, d);
            else if (menu[selected].equals(screen.stringTable[2]))
                destroyApp(true);
        }
    }

    public Object[] leftSoftKey(String label, Command c)
    {
        return new Object[] { label, c, new Integer(-6) };
    }

    public Object[] rightSoftKey(String label, Command c)
    {
        return new Object[] { label, c, new Integer(-7) };
    }

    public byte[] readRecord(String name) throws Exception
    {
        // The store is opened without create, so a name never written makes this throw. The data
        // always lives in record 1.
        RecordStore rs = RecordStore.openRecordStore(name, false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }

    public void writeRecord(String name, byte[] data) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        // The first add in a new store takes record 1, and later writes replace it.
        if (rs.getNumRecords() == 0)
            rs.addRecord(data, 0, data.length);
        else
            rs.setRecord(1, data, 0, data.length);
        rs.closeRecordStore();
    }

    private String[] table(String name) throws Exception
    {
        InputStreamReader in = new InputStreamReader(getClass().getResourceAsStream(name), "UTF-8");
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        // Only '\n' ends a line, so a '\r' before it stays in the text.
        for (int c; (c = in.read()) >= 0; )
        {
            if (c == '\n')
            {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            else
                line.append((char)c);
        }
        // The text after the last newline is always kept, so a file ending in a newline yields a
        // final empty string.
        lines.addElement(line.toString());
        in.close();
        String[] table = new String[lines.size()];
        lines.copyInto(table);
        return table;
    }

    public abstract void load(Gauge gauge);

    public abstract void paintLoading(Graphics g, int progress);

    public abstract void paintScreen(Graphics g);
}
