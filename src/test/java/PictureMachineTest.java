/*
 * Runs the PictureMachine MIDlet in a headless emulator at 132 by 176 pixels and drives it with
 * raw key codes. After each sequence it checks the PictureScreen's public fields and content
 * array. Each test begins from a fresh launch with no saved record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class PictureMachineTest
{
    private static File home;
    private PictureScreen screen;

    @Before
    public void setUp() throws Exception
    {
        // The emulator keeps the first user.home that it reads, so each test removes the saved record.
        if (home == null)
        {
            home = Files.createTempDirectory("pm").toFile();
            System.setProperty("user.home", home.getPath());
            System.setProperty("java.awt.headless", "true");
        }
        // Deleting the store file makes each test start with no saved credit or paid pictures.
        new File(home, ".microemulator/suite-null/PictureMachine.rs").delete();
        start();
    }

    private void start() throws Exception
    {
        Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "--resizableDevice", "132", "176", "PictureMachine" });
        // The pause lets start-up and loading finish, so the current displayable is the menu
        // screen.
        Thread.sleep(1000);
        screen = (PictureScreen)MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    private Object[] press(int... keys) throws Exception
    {
        for (int key : keys)
        {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            // Each key is given time for the screen to react before the next one is sent.
            Thread.sleep(300);
        }
        return (Object[])screen.content;
    }

    @Test
    public void startShowsMenuAndPrices()
    {
        assertEquals(1, screen.screenType);
        assertArrayEquals(new String[] { "Collect", "Picture machine", "Exit" }, (String[])((Object[])screen.content)[1]);
        assertArrayEquals(new int[] { 10, 25, 40 }, screen.amounts);
    }

    @Test
    public void collectAddsCredit() throws Exception
    {
        Object[] list = press(-5, -5, -2, -5);
        assertEquals("Credit: 20", list[1]);
        // The content's int array holds at slot 2 the x that centres the title: (132 - width) / 2.
        assertEquals((132 - screen.titleWidth("Credit: 20")) / 2, ((int[])list[2])[2]);
    }

    @Test
    public void selectionWrapsAndBackReturns() throws Exception
    {
        // With three entries, moving up from 0 wraps to (0 + 2) % 3 = 2.
        assertEquals(2, ((int[])press(-1)[2])[0]);
        press(-1, -5);
        assertEquals(PictureScreen.MODE_LIST, screen.mode);
        press(-1);
        assertEquals(2, screen.index);
        press(-2, -2);
        // Two downs from index 2 give (2 + 1) % 3 = 0 and then 1.
        assertEquals(1, screen.index);
        assertEquals("Picture machine", ((String[])press(-7)[1])[1]);
        assertEquals(1, screen.screenType);
    }

    @Test
    public void offerWithoutCreditOnlyGoesBack() throws Exception
    {
        Object[] offer = press(-2, -5, -6);
        // Type 10 is not 0, 1 or 2, so Screen paints it as a title and body page.
        assertEquals(10, screen.screenType);
        String[] lines = ((String)offer[2]).split("\n");
        assertTrue(lines.length > 1 && lines[0].contains("10"));
        // Every wrapped body line must fit within 127 pixels of the small proportional font.
        for (String line : lines)
            assertTrue(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(line) <= 127);
        // Without credit the offer carries only one soft key.
        assertEquals(1, ((Object[][])offer[3]).length);
        assertEquals("Credit: 0", press(-7)[1]);
        assertEquals(2, screen.screenType);
    }

    @Test
    public void buyingShowsThePicture() throws Exception
    {
        assertEquals(2, ((Object[][])press(-5, -5, -5, -2, -5, -2, -6)[3]).length);
        press(-6);
        assertTrue(screen.paid[1]);
        assertEquals(PictureScreen.MODE_DONE, screen.mode);
        // The list painter copes with the picture screen's empty slots.
        screen.midlet.paintScreen(Image.createImage(132, 176).getGraphics());
        // Going back after the purchase shows the credit left over.
        assertEquals("Credit: 5", press(-7)[1]);
        press(-6);
        // Pressing the left soft key again still leaves the screen in done mode.
        assertEquals(PictureScreen.MODE_DONE, screen.mode);
    }

    @Test
    public void exitSavesAndRestartRestores() throws Exception
    {
        assertFalse(screen.paid[0] || screen.paid[1] || screen.paid[2]);
        // The sequence ends by exiting, and start then relaunches against the same record file.
        press(-5, -5, -2, -5, -6, -6, -7, -7, -2, -5);
        start();
        assertEquals("Credit: 10", press(-2, -5)[1]);
        assertTrue(screen.paid[0]);
        assertFalse(screen.paid[1]);
    }
}
