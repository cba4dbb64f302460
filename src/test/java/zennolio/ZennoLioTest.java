/*
 * Tests the MIDlet end to end by booting it in MicroEmulator's Headless host on a background
 * thread. Each test first waits for the main menu. It then steps through screens by calling
 * commandAction with list selections or with commands read by reflection. The shared zennoLio
 * field and the static ZennoLio.listRoot are set by start, so every test must call start before
 * using either. The tests cover navigation, the converter's arithmetic, exit, rates persisted
 * across restarts, and the fixed-point parse and format rules.
 */
package zennolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the MIDlet in MicroEmulator's Headless host and drives it through its own commandAction
public class ZennoLioTest
{
    /**
     * Running MIDlet instance found by start; the helper methods call into it.
     */
    ZennoLio zennoLio;

    /**
     * Runs once before all tests, so file-backed record stores start empty in a fresh directory.
     */
    @BeforeClass
    public static void temporaryHome() throws Exception
    {
        // "--rms file" keeps the stores under user.home/.microemulator
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("zennolio").toString());
    }

    /**
     * Returns once the current MIDlet is a ZennoLio showing its main menu. It polls every 100 ms
     * for at most 150 rounds, about 15 s. On timeout it returns without error, and the test's
     * later assertions fail instead.
     */
    void start(final String rms) throws Exception
    {
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                // The system class loader makes the MIDlet class the same one the test uses, so
                // the cast and the static listRoot read below refer to the running instance.
                Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "zennolio.ZennoLio"});
            }
        });
        // Cleared so that a menu left over from a previous start cannot end the wait early.
        ZennoLio.listRoot = null;
        thread.start();
        for (int i = 0; i < 150; i++) // the splash shows for 4 s, then the main menu
        {
            Thread.sleep(100);
            if (MIDletBridge.getCurrentMIDlet() instanceof ZennoLio)
            {
                zennoLio = (ZennoLio) MIDletBridge.getCurrentMIDlet();
                if ((ZennoLio.listRoot != null) && (current() == ZennoLio.listRoot))
                {
                    return;
                }
            }
        }
    }

    /**
     * Commands are private fields of ZennoLio, read by name; a wrong name throws
     * NoSuchFieldException.
     */
    void command(String name, Displayable s) throws Exception
    {
        java.lang.reflect.Field field = ZennoLio.class.getDeclaredField(name);
        field.setAccessible(true);
        zennoLio.commandAction((Command) field.get(zennoLio), s);
    }

    /**
     * Does what firing an implicit list does: select the row, then send SELECT_COMMAND to the
     * listener.
     */
    void select(List list, int i) throws Exception
    {
        list.setSelectedIndex(i, true);
        zennoLio.commandAction(List.SELECT_COMMAND, list);
    }

    /**
     * The pause lets a screen change requested just before take effect on the display.
     */
    Displayable current() throws Exception
    {
        Thread.sleep(100);
        return Display.getDisplay(zennoLio).getCurrent();
    }

    /**
     * The screen shown right after exitCommand is captured first. The method then waits up to
     * about 15 s for the emulator to stop reporting this MIDlet as current.
     */
    Displayable exit() throws Exception
    {
        command("exitCommand", ZennoLio.listRoot);
        Displayable advert = current();
        for (int i = 0; (i < 150) && (MIDletBridge.getCurrentMIDlet() == zennoLio); i++)
        {
            Thread.sleep(100);
        }
        return advert;
    }

    /**
     * Assumes the form's last item is the StringItem holding the body text.
     */
    String text(Form form)
    {
        return ((StringItem) form.get(form.size() - 1)).getText();
    }

    @Test
    public void startShowsMainMenu() throws Exception
    {
        start("memory");
        assertSame(ZennoLio.listRoot, current());
        assertEquals("Таиланд", ZennoLio.listRoot.getTitle());
        // Five menu entries: guide, currency, prices, general info, about.
        assertEquals(5, ZennoLio.listRoot.size());
    }

    @Test
    public void guideShowsSightsOfTheCityAndGoesBack() throws Exception
    {
        start("memory");
        select(ZennoLio.listRoot, 0);
        assertSame(zennoLio.listCities, current());
        // City 1 has sights 3 to 5, so row 2 maps through abMapSightId to sight 5.
        select(zennoLio.listCities, 1);
        assertSame(zennoLio.listSights, current());
        assertEquals(3, zennoLio.listSights.size());
        assertEquals("Храм Истины", zennoLio.listSights.getString(0));
        select(zennoLio.listSights, 2);
        assertSame(zennoLio.formCurrent, current());
        assertTrue(text(zennoLio.formCurrent).startsWith("Сад Нонг Нуч\nТропический ботанический сад"));

        command("backCommand", zennoLio.formCurrent);
        assertSame(zennoLio.listSights, current());
        command("backCommand", zennoLio.listSights);
        assertSame(zennoLio.listCities, current());
        command("backCommand", zennoLio.listCities);
        assertSame(ZennoLio.listRoot, current());
    }

    @Test
    public void pricesCommonInfoAndAboutShowTheirTexts() throws Exception
    {
        start("memory");
        // Main menu row 2 is prices, row 3 general info and row 4 about.
        select(ZennoLio.listRoot, 2);
        select(zennoLio.listPrices, 3);
        assertSame(zennoLio.formCurrent, current());
        assertEquals(zennoLio.zennoLioData.priceInfo[3], text(zennoLio.formCurrent));
        command("backCommand", zennoLio.formCurrent);
        command("backCommand", zennoLio.listPrices);

        select(ZennoLio.listRoot, 3);
        select(zennoLio.listCommonInfo, 6);
        assertEquals("Праздники", zennoLio.formCurrent.getTitle());
        assertEquals(zennoLio.zennoLioData.commonInfo[6], text(zennoLio.formCurrent));
        command("backCommand", zennoLio.formCurrent);
        command("backCommand", zennoLio.listCommonInfo);

        select(ZennoLio.listRoot, 4);
        assertSame(zennoLio.formCurrent, current());
        assertEquals("О программе", zennoLio.formCurrent.getTitle());
        assertTrue(text(zennoLio.formCurrent).startsWith("Серия программ \"Мобильный гид\""));
    }

    @Test
    public void converterFillsTheOtherTwoFields() throws Exception
    {
        start("memory");
        select(ZennoLio.listRoot, 1);
        assertSame(zennoLio.formCurrency, current());
        ZennoLioData data = zennoLio.zennoLioData;

        data.converterCurrency.setString("100");
        // In MIDP, setString does not notify the item state listener, so the listener is called
        // directly.
        zennoLio.currencyItemStateListener.itemStateChanged(data.converterCurrency);
        assertEquals("3.076", data.converterDollar.getString());
        assertEquals("246.305", data.converterRub.getString());

        data.converterDollar.setString("10");
        zennoLio.currencyItemStateListener.itemStateChanged(data.converterDollar);
        assertEquals("325.00", data.converterCurrency.getString());
        assertEquals("800.00", data.converterRub.getString());

        data.converterRub.setString("800");
        zennoLio.currencyItemStateListener.itemStateChanged(data.converterRub);
        assertEquals("324.800", data.converterCurrency.getString());
        assertEquals("10.00", data.converterDollar.getString());
    }

    @Test
    public void exitShowsAdvertThenEnds() throws Exception
    {
        start("memory");
        // Exit shows an advert canvas before the MIDlet ends.
        assertTrue(exit() instanceof MisCanvas);
        assertNotSame(zennoLio, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void saveKeepsRatesForTheNextStart() throws Exception
    {
        // The "file" store keeps the saved rates for the second start below.
        start("file");
        select(ZennoLio.listRoot, 1);
        zennoLio.zennoLioData.RubForDollar.setString("0");
        // RubForDollar is set to zero, so the saved value must stay 80000.
        command("saveCommand", zennoLio.formCurrency); // a zero rate is not saved
        assertEquals(80000, zennoLio.zennoLioData.lRubForDollar);

        // A comma is accepted as the decimal separator. After saving, baht per ruble becomes 35500
        // * 1000 / 90000 = 394, shown as "0.394".
        zennoLio.zennoLioData.CurrencyForDollar.setString("35,5");
        zennoLio.zennoLioData.RubForDollar.setString("90");
        command("saveCommand", zennoLio.formCurrency);
        assertEquals("0.394", zennoLio.zennoLioData.CurrencyForRub.getString());
        command("backCommand", zennoLio.formCurrency);
        exit();

        // A new MIDlet on the same file store must load the saved rates into the rate fields.
        start("file");
        assertEquals("35.500", zennoLio.zennoLioData.CurrencyForDollar.getString());
        assertEquals("0.394", zennoLio.zennoLioData.CurrencyForRub.getString());
        assertEquals("90.00", zennoLio.zennoLioData.RubForDollar.getString());
    }

    @Test
    public void valueRules() throws Exception
    {
        start("memory");
        // Parsing gives thousandths: the fraction is padded to three digits and extra digits are
        // cut, so "30.1234" gives 30123.
        assertEquals(30500, zennoLio.MakeValueAtoi("30.5"));
        assertEquals(30500, zennoLio.MakeValueAtoi("30.50"));
        assertEquals(30050, zennoLio.MakeValueAtoi("30.050"));
        assertEquals(30123, zennoLio.MakeValueAtoi("30.1234"));
        assertEquals(35500, zennoLio.MakeValueAtoi("35,5"));

        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream alerts = new java.io.ByteArrayOutputStream();
        // Alerts are written to standard output, so it is captured here and restored in finally
        // for later tests.
        System.setOut(new java.io.PrintStream(alerts, true));
        try
        {
            // The invalid character is skipped: "1x2" parses as 12, that is 12000, and alert 99 is
            // printed.
            assertEquals(12000, zennoLio.MakeValueAtoi("1x2"));
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(alerts.toString().contains("ALERT = 99"));

        // Formatting shows three decimals unless the last is zero, in which case it shows two:
        // 1050 gives "1.050" but 30000 gives "30.00".
        assertEquals("1.005", zennoLio.MakeValueItoa(1005));
        assertEquals("1.050", zennoLio.MakeValueItoa(1050));
        assertEquals("30.00", zennoLio.MakeValueItoa(30000));
    }
}
