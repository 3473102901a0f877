/*
 * Runs a picture shop on top of a menu MIDlet: load reads picture prices from the bundled /p.pmc
 * resource, restores the saved credit and purchases, and adds a menu entry that opens the shop.
 * commandAction turns soft-key presses into a nextScreen number, and showScreen builds that
 * screen's content array for the shared PictureScreen, which paintScreen draws. destroyApp writes
 * the credit and purchase flags back to the "PictureMachine" record, in the order load reads them.
 */
import com.bsg.bsmenu2midp2.siemens.MenuMIDlet;
import com.bsg.bsmenu2midp2.siemens.Screen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The shop screens are numbered 12 for the price list, 13 for the purchase prompt and 14 for the
 * picture; every other number falls through to the superclass.
 */
public class PictureMachine extends MenuMIDlet
{
    /**
     * After load runs this is the same object as the inherited screen, so setting content through
     * either name has the same effect.
     */
    private PictureScreen state;
    /**
     * Credit available for buying; collect adds to it, buy subtracts the price, and it is saved
     * separately from state.balance.
     */
    private int amount;

    private Command payCommand = new Command("", Command.SCREEN, 0);
    private Command confirmCommand = new Command("", Command.SCREEN, 0);
    private Command buyCommand = new Command("", Command.SCREEN, 0);
    private Command cancelCommand = new Command("", Command.SCREEN, 0);
    private Command closeCommand = new Command("", Command.SCREEN, 0);

    public PictureMachine()
    {
        super(new PictureScreen(), true, true, new int[] { 0xffffff, 0x000000 });

        style = 1;
        titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        highlightColor = 0xffff00;
    }

    public final void load(Gauge gauge)
    {
        // The arrays are filled only when images is still null, so a second call keeps the loaded
        // prices and purchases.
        state = (PictureScreen)screen;

        try
        {
            if (state.images == null)
            {
                DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/p.pmc"));
                // Resource layout is one count byte followed by count int prices; each label holds
                // the formatted price.
                state.count = in.readByte();
                state.images = new Image[state.count];
                state.thumbnails = new Image[state.count];
                state.amounts = new int[state.count];
                state.labels = new String[state.count];
                state.paid = new boolean[state.count];

                for (int i = 0; i < state.count; i++)
                {
                    state.amounts[i] = in.readInt();
                    state.labels[i] = state.formatAmount(state.amounts[i]);
                }

                in.close();

                // Restore the saved balance, amount and purchased pictures
                in = new DataInputStream(new ByteArrayInputStream(readRecord("PictureMachine")));
                state.balance = in.readInt();
                amount = in.readInt();
                for ( int i = 0 ; i < state.paid.length ; i++ )
                    state.paid[i] = in.readBoolean();
                in.close();
            }
        }
        catch (Exception e)
        {
        }

        RecordStore rs;
        int position = 1;

        // The position depends on whether the "s" record store already exists
        try
        {
            rs = RecordStore.openRecordStore("s", false);
            rs.closeRecordStore();
            // Opening with create=false throws if the store is missing, so position stays 1 unless
            // "s" exists.
            position = 2;
        }
        catch (Exception e)
        {
        }

        // The shop entry goes in at position 1, or at position 2 when the "s" store exists.
        selected = insertMenuItem(selected, screen.stringTable[37], position);
    }

    public final void destroyApp(boolean unconditional)
    {
        try
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // Field order must stay in step with the restore in load(Gauge).
            out.writeInt(state.balance);
            out.writeInt(amount);
            // Writes state.count flags, matching the paid.length flags that load reads back.
            for ( int i = 0 ; i < state.count ; i++ )
                out.writeBoolean(state.paid[i]);
            writeRecord("PictureMachine", buffer.toByteArray());
            out.close();
        }
        catch (Exception e)
        {
        }

        super.destroyApp(unconditional);
    }

    public final void commandAction(Command c, Displayable s)
    {
        // The OK branch compares the highlighted menu item's text with the shop entry's string, so
        // only that entry opens the price list.
        if ((c == okCommand && ((String[])((Object[])((Screen)s).content)[1])[((int[])((Object[])((Screen)s).content)[2])[0]].equals(screen.stringTable[37])) || c == closeCommand)
        {
            nextScreen = 12;
            screen.running = false;
        }
        else if (c == cancelCommand)
        {
            nextScreen = 12;
            state.hideNotify();
        }
        else if (c == payCommand)
        {
            // A picture already bought skips the purchase prompt and goes straight to screen 14.
            if ( state.paid[state.index] )
                nextScreen = 14;
            else
                nextScreen = 13;

            state.hideNotify();
        }
        else if (c == confirmCommand)
        {
            nextScreen = 1;
            state.hideNotify();
        }
        else if (c == buyCommand)
        {
            // The buy key is offered only when amount covers the price (see screen 13), so this
            // subtraction never leaves the credit below zero.
            amount -= state.amounts[state.index];
            state.paid[state.index] = true;
            nextScreen = 14;
            screen.running = false;
        }
        else if (c == screen.collectCommand)
        {
            // Collected credit goes into amount before the superclass handles the same command.
            amount += screen.step;
            super.commandAction(c, s);
        }
        else
        {
            super.commandAction(c, s);
        }
    }

    public final void showScreen()
    {
        if (nextScreen == 12)
        {
            // The caption is string 35 with its string 0 placeholder replaced by the formatted
            // credit.
            String caption = screen.replace(screen.stringTable[35], screen.stringTable[0], state.formatAmount(amount));
            int width = screen.titleWidth(caption);
            // Centres the caption in 132 pixels: a width of 100 gives offset 16, while a width of
            // 150 gives -9, which is clamped to 0 and marked with orient -1.
            int offset = (132 - width) / 2;
            int orient = 0;
            if (offset < 0)
            {
                offset = 0;
                orient = -1;
            }
            state.loadThumbnails();
            state.mode = PictureScreen.MODE_LIST;
            state.content = new Object[] {
                icon,
                caption,
                new int[] { 0, width, offset, orient },
                new Object[][] { leftSoftKey(strings[38], payCommand), rightSoftKey(strings[0], confirmCommand) }
            };
            screen.screenType = 2;
            screen.repaint();
            screen.showNotify();
        }
        else if (nextScreen == 13)
        {
            String caption = screen.replace(screen.stringTable[35], screen.stringTable[0], state.formatAmount(amount));
            int width = screen.titleWidth(caption);
            int offset = (132 - width) / 2;
            int orient = 0;
            if (offset < 0)
            {
                offset = 0;
                orient = -1;
            }

            // Picks message 38 when the credit covers the selected price and 39 otherwise, then
            // puts in the price and wraps it to 127 pixels.
            String data = amount >= state.amounts[state.index] ? screen.stringTable[38] : screen.stringTable[39];
            data = screen.wrap(screen.replace(data, screen.stringTable[0], state.formatAmount(state.amounts[state.index])) , 127);
            screen.screenType = 10;
            screen.content = new Object[] {
                icon,
                caption,
                data,
                amount >= state.amounts[state.index] ? new Object[][] { leftSoftKey(strings[41], buyCommand), rightSoftKey(strings[0], closeCommand) } : new Object[][] { rightSoftKey(strings[0], closeCommand) },
                new int[] { 0, screen.textHeight(data), 0, width, offset, orient }
            };
            screen.showNotify();
        }
        else if (nextScreen == 14)
        {
            // Shows the bought picture with only a right soft key, which returns to the list
            // through cancelCommand.
            state.loadPicture();
            state.mode = PictureScreen.MODE_DONE;
            screen.screenType = 2;
            screen.content = new Object[] {
                null,
                null,
                null,
                new Object[][] { rightSoftKey(strings[0], cancelCommand) }
            };
            screen.repaint();
            screen.showNotify();
        }
        else
        {
            super.showScreen();
        }
    }

    public final void paintLoading(Graphics g, int progress)
    {
        g.setColor(0);
        g.fillRect(0, 0, 132, 176);

        int width = 127;
        int i, d;
        int r, gg, b;
        int r1 = 255, gg1 = 0, b1 = 0;
        int r2 = 0, gg2 = 0, b2 = 0;

        // Scales 127 pixels by the percentage in 8.8 fixed point: progress 50 gives
        // (12800/100)=128, 127*128=16256, and 16256>>8=63 columns.
        width = width * ((progress << 8) / 100);
        width >>= 8;

        // Progress bar fading from red to black
        for ( i = 0 ; i < width ; i++ )
        {
            // d is the column's fraction of 127 in 1/256 units, so column 63 gets d=126 and red
            // 255+((126*-255)>>8)=129.
            d = i << 8;
            d = d / 127;
            r = (r1 + (d * (r2 - r1) >> 8));
            gg = (gg1 + (d * (gg2 - gg1) >> 8));
            b = (b1 + (d * (b2 - b1) >> 8));

            g.setColor(r, gg, b);
            // Each column is a 17-pixel vertical line starting at y=79.
            g.drawLine(2 + i, 79, 2 + i, 79 + 17);
        }
    }

    public final void paintScreen(Graphics g)
    {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, 132, 176);

        if (((Object[])screen.content)[0] != null)
            g.drawImage((Image)((Object[])screen.content)[0], 66, 88, Graphics.HCENTER | Graphics.VCENTER);

        if (((Object[])screen.content)[1] != null)
            screen.drawText(g, (String)((Object[])screen.content)[1], textFont, screen.offsetX + ((int[])((Object[])screen.content)[2])[2] + ((int[])((Object[])screen.content)[2])[0], screen.offsetY, Graphics.TOP | Graphics.LEFT);

        // Centres the list vertically; for example 3 items of height 20 with gap 4 start at
        // offsetY+(176-60-8)/2=offsetY+54.
        int y = screen.offsetY + (176 - itemHeight * state.count - itemGap * (state.count - 1)) / 2;

        for (int i = 0; i < state.count; i++)
        {
            // The selected item blinks while the screen is not scrolled
            if (i != state.index || (screen.offsetX == 0 && screen.offsetY == 0 && blink == 1))
            {
                // Labels sit in a column centred at x=33 and prices in one centred at x=99, both
                // moved by offsetX.
                screen.drawText(g, state.labels[i], textFont, screen.offsetX + 33, y, Graphics.TOP | Graphics.HCENTER);
                screen.drawText(g, state.formatAmount(state.amounts[i]), textFont, screen.offsetX + 132 - 33, y, Graphics.TOP | Graphics.HCENTER);
            }

            y += itemHeight + itemGap;
        }

        // blink flips only on unscrolled frames, so the selected row shows on every other one of
        // them and stays hidden while the screen is scrolled.
        if (screen.offsetX == 0 && screen.offsetY == 0)
            blink ^= 1;
    }
}
