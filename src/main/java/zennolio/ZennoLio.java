/*
 * Drives a menu-based country guide and a currency converter whose three exchange rates persist in
 * a record store named "Currency". startApp loads the logo, creates the data object, reads or
 * seeds the stored rates, builds every list and form from that data, and then shows the splash
 * canvas. commandAction sends each command to a handler. Navigation state is a depth counter,
 * bStepNumber, plus the root branch index, iBranchNumber. Select raises the depth and Back lowers
 * it, and each handler undoes its change when a branch has no screen at that depth. Rates are kept
 * as fixed-point longs in thousandths and converted to and from text by MakeValueItoa and
 * MakeValueAtoi.
 */
package zennolio;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class ZennoLio extends MIDlet implements CommandListener
{
    private Command selectCommand = new Command("Выбор",    Command.ITEM, 1);
    private Command nextCommand   = new Command("Далее",    Command.ITEM, 1);
    private Command exitCommand   = new Command("Выход",    Command.EXIT, 1);
    private Command backCommand   = new Command("Назад",    Command.BACK, 1);
    /**
     * Typed as BACK even though it saves; commandAction tells it apart from backCommand by object
     * identity.
     */
    private Command saveCommand   = new Command("Сохр",     Command.BACK, 1);

    private Display display;
    private RecordStore rs = null;

    private Image logoImage;
    ZennoLioData zennoLioData = null;

    /**
     * Depth in the current branch: 0 is the root list, 1 the branch screen, 2 an item screen, 3 a
     * sight detail (city branch only).
     */
    byte bStepNumber = 0;
    /**
     * Index chosen in listRoot; it matches the order of the five entries appended in MakeAllLists.
     */
    int  iBranchNumber = 0;
    /**
     * City index passed to MakeSightsList to fill listSights.
     */
    int  iCity = 0;

    /**
     * Static so Splash can switch to it when its timer ends.
     */
    static List     listRoot;
    List            listCommonInfo;
    List            listCities; 
    List            listPrices;

    List            listSights;

    Form            formCurrent;         // В этом форме будем показывать/рисовать информацию
    Form            formCurrency;
    /**
     * Created in MakeAllLists and attached to formCurrency as its item listener.
     */
    CurrencyISL     currencyItemStateListener = null;
 
    MisCanvas m_Splash = null;


    public ZennoLio()
    {
    }

    public void startApp()
    {
        display = Display.getDisplay(this);
        
        // Для дальнейшей работы нам необходимо загрузить основные элементы картинки
        try
        {
            logoImage = Image.createImage("/res/App.png");
        }
        catch(Exception e)
        {
            logoImage = null;
        }

        // The order matters: ReadDataFromRMS writes rates into zennoLioData, and MakeAllLists
        // reads its names and items, so both need this object first.
        zennoLioData = new ZennoLioData(this);

        ReadDataFromRMS();
        MakeAllLists();

        try
        {
            // If creating or starting the splash throws, the exception is dropped and this method
            // sets no screen.
            m_Splash = new MisCanvas(display, this);
            m_Splash.startSplash(null, null, false);
            display.setCurrent(m_Splash);
        }
        catch (Exception ex)
        {
            
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        display.setCurrent(null);
    }

    public void commandAction(Command c, Displayable s)
    {
        boolean blRes = false;
        if (c == exitCommand)
        {
            // The true flag is passed only on exit, and the result decides what follows: false
            // quits at once, while true leaves the splash showing without quitting here.
            blRes = m_Splash.startSplash(null, null, true);

            display.setCurrent(m_Splash);
            if (!blRes)
            {
                destroyApp(true);
                notifyDestroyed();
            }
        }
        else if ((c == selectCommand) || (c == List.SELECT_COMMAND))
        {
            ProcessSelectCommand();
        }
        else if (c == backCommand)
        {
            ProcessBackCommand();
        }
        else if (c == nextCommand)
        {
            ProcessNextCommand();
        }
        else if (c == saveCommand)
        {
            ProcessSaveCommand();
        }
        else
        {
            // Logs code 8 for any command not matched above.
            ShowAlert(8);
        }
    }

    private void ProcessSelectCommand()
    {
        // Each depth case raises bStepNumber before it switches on the branch, and its default
        // lowers it again. A branch with no screen at that depth therefore leaves the counter
        // unchanged. Example: the About entry (index 4) moves to depth 1, and a later Select there
        // has no case 4 and reverts to 1.
        switch (bStepNumber)
        {
            case 0:
                // В этом месте мы выбираем основную ветвь - список сохраняем в iBranchNumber
                iBranchNumber = listRoot.getSelectedIndex();
                // Raised before the branch is known, so an index of -1 or one outside 0 to 4 is
                // undone by the default below.
                bStepNumber++;

                switch (iBranchNumber)
                {
                    case 0:
                        display.setCurrent(listCities);
                        break;

                    case 1:
                        display.setCurrent(formCurrency);
                        break;

                    case 2:
                        display.setCurrent(listPrices);
                        break;

                    case 3:
                        display.setCurrent(listCommonInfo);
                        break;

                    case 4:
                        // formCurrent is shared by every text screen, so it is cleared before each
                        // reuse.
                        DeleteAll(formCurrent);
                        formCurrent.setTitle("О программе");
                        formCurrent.append("Серия программ \"Мобильный гид\" разработана компаний \"Нордсофт\" "+
                                           "содержит информацию для отдыхающих или собирающихся отдохнуть о различных "+
                                           "странах и городах мира. Каталог программ постоянно пополняется. На данный "+
                                           "момент доступны \"Мобильные гиды\" 12 стран среди которых такие популярные "+
                                           "направления как Тайланд, Турция, Египет, Франция, Испания, Росиия\n"+
                                           "Наши сайты:\n"+
                                           "с мобильного: http://wap.nordsoft.example\n"+
                                           "c компьютера: http://nordsoft.example\n"+
                                           "Наши проекты:\n"+
                                           "- Мобиоке - мобильное караоке\n"+
                                           "- МИСС - Мобильная информационно-справочная система\n"+
                                           "- Нордвижн - ТВ программа, гороскоп, анекдоты и др.\n"+
                                           "- Мобильный гид и др.");
                        display.setCurrent(formCurrent);
                        break;

                    default:
                        bStepNumber--;
                        break;
                }
                break;

            case 1:
                int iIndex;
                bStepNumber++;
                switch (iBranchNumber)
                {
                    case 0:
                        iCity = listCities.getSelectedIndex();
                        DeleteAll(listSights);
                        zennoLioData.MakeSightsList(listSights, iCity, logoImage);
                        display.setCurrent(listSights);
                        break;

                    case 2:
                        iIndex = listPrices.getSelectedIndex();

                        DeleteAll(formCurrent);
                        formCurrent.setTitle("Цены / Инфо");
                        // Indexed directly by list position, so priceInfo needs at least as many
                        // entries as listPrices has (four).
                        formCurrent.append(zennoLioData.priceInfo[iIndex]);
                        display.setCurrent(formCurrent);
                        break;

                    case 3:
                        iIndex = listCommonInfo.getSelectedIndex();

                        DeleteAll(formCurrent);
                        formCurrent.setTitle(listCommonInfo.getString(iIndex));
                        // The title comes from the chosen list entry, and commonInfo needs at
                        // least the seven entries of listCommonInfo.
                        formCurrent.append(zennoLioData.commonInfo[iIndex]);
                        display.setCurrent(formCurrent);
                        break;

                    default:
                        bStepNumber--;
                        break;
                }
                break;

            case 2:
                bStepNumber++;
                switch (iBranchNumber)
                {
                    case 0:
                        iIndex = listSights.getSelectedIndex();
                        DeleteAll(formCurrent);
                        formCurrent.setTitle("Инфо");
                        // abMapSightId turns a position in the per-city sights list into the sight
                        // id used by the sight arrays. With no image for that sight, only the name
                        // and description are shown.
                        if (zennoLioData.sightImages[zennoLioData.abMapSightId[iIndex]] != null)
                        {
                            formCurrent.append(zennoLioData.sightImages[zennoLioData.abMapSightId[iIndex]]);
                            formCurrent.append("\n");
                        }
                        formCurrent.append(zennoLioData.sightNames[zennoLioData.abMapSightId[iIndex]]  + "\n" +
                                           zennoLioData.sightDescs[zennoLioData.abMapSightId[iIndex]]);
                        display.setCurrent(formCurrent);
                        break;

                    default:
                        bStepNumber--;
                        break;
                }
                break;

            default:
                break;
        }
    }

    private void ProcessBackCommand()
    {
        // Lowered first, and the screen for the new depth is shown. Example: from a sight detail
        // (depth 3, branch 0) it drops to 2 and shows listSights, and from the currency form
        // (branch 1) it drops to 0 and shows listRoot.
        bStepNumber--;

        switch (bStepNumber)
        {
            case 0:
                display.setCurrent(listRoot);
                break;

            case 1:
                switch (iBranchNumber)
                {
                    case 0:
                        display.setCurrent(listCities);
                        break;

                    case 2:
                        display.setCurrent(listPrices);
                        break;

                    case 3:
                        display.setCurrent(listCommonInfo);
                        break;

                    default:
                        // Branches 1 and 4 have no depth-1 screen, so the counter is restored.
                        bStepNumber++;
                        break;
                }
                break;

            case 2:
                switch (iBranchNumber)
                {
                    case 0:
                        display.setCurrent(listSights);
                        break;

                    default:
                        bStepNumber++;
                        break;
                }
                break;

            // Depths 3 to 5 keep the lowered value without changing the screen.
            case 3:
                break;

            case 4:
                break;

            case 5:
                break;

            default:
                // Restores the counter if lowering it reached a depth not listed, for example -1.
                bStepNumber++;
                break;
        }
    }

    private void ProcessNextCommand()
    {
        // No depth is handled, so Next changes nothing; nextCommand is also never added to a
        // screen in MakeAllLists.
        switch (bStepNumber)
        {

            default:
                break;

        }
    }

    private void ProcessSaveCommand()
    {
        // Both fields are parsed into thousandths. Example: "30,5" becomes 30500 and "75" becomes
        // 75000.
        long lCurrencyForDollar = MakeValueAtoi(zennoLioData.CurrencyForDollar.getString());
        long lRubForDollar      = MakeValueAtoi(zennoLioData.RubForDollar.getString());
        // Checked before the division below, and also catches text that MakeValueAtoi couldn't
        // parse, since that returns 0.
        if ((lCurrencyForDollar == 0) || (lRubForDollar == 0))
        {
            ShowAlert(96); // a zero rate can't be a divisor
            return;
        }

        zennoLioData.lCurrencyForDollar = lCurrencyForDollar;
        zennoLioData.lRubForDollar      = lRubForDollar;
        // Multiplying by 1000 first keeps the quotient in thousandths. Example: 30500 * 1000 /
        // 75000 = 406 (truncated), shown as "0.406".
        zennoLioData.lCurrencyForRub    = (zennoLioData.lCurrencyForDollar * 1000) / zennoLioData.lRubForDollar;

        zennoLioData.CurrencyForRub.setString(MakeValueItoa(zennoLioData.lCurrencyForRub));

        try
        {
            rs = RecordStore.openRecordStore("Currency", false);
            // Anything other than exactly three records (ids 1 to 3, as ReadDataFromRMS adds them)
            // is not written. The in-memory rates and the CurrencyForRub field have already been
            // updated above either way.
            if (rs.getNumRecords() != 3)
            {
                ShowAlert(95);
                rs.closeRecordStore();
                rs = null;
            }
            else
            {
                // Each record is the decimal text of a thousandths value, the format
                // ReadDataFromRMS parses back with Long.parseLong.
                rs.setRecord(1, Long.toString(zennoLioData.lCurrencyForDollar, 10).getBytes(), 0, Long.toString(zennoLioData.lCurrencyForDollar, 10).length());
                rs.setRecord(2, Long.toString(zennoLioData.lCurrencyForRub, 10).getBytes(),    0, Long.toString(zennoLioData.lCurrencyForRub, 10).length());
                rs.setRecord(3, Long.toString(zennoLioData.lRubForDollar, 10).getBytes(),      0, Long.toString(zennoLioData.lRubForDollar, 10).length());

                rs.closeRecordStore();
                rs = null;
            }
        }
        catch (Exception ex)
        {
            ShowAlert(94); // can't save records to store
        }
    }

    /**
     * Formats a thousandths value as whole part, a dot and three fraction digits, padding with
     * zeros. Example: 12345 gives "12.345", 12050 gives "12.050" and 12005 gives "12.005". An
     * exact multiple of 1000 gets only two zeros: 12000 gives "12.00".
     */
    public String MakeValueItoa(long lVal)
    {
        if ((lVal % 1000) == 0)
        {
            return "" + (lVal / 1000) + "." + "00";
        }
        else if ((lVal % 1000) < 100)
        {
            if ((lVal % 1000) < 10)
            {
                return "" + (lVal / 1000) + ".00" + (lVal % 1000);
            }
            else
            {
                return "" + (lVal / 1000) + ".0" + (lVal % 1000);
            }

        }
        else  // все остальные
        {
            return "" + (lVal / 1000) + "." + (lVal % 1000);
        }
    }

    /**
     * Parses a decimal with '.' or ',' as separator into thousandths. Digits before the first
     * separator form the whole part, and digits after any separator form the fraction. Other
     * characters are logged with code 99 and skipped. Example: "1.23456" gives whole "1" and
     * fraction "234", so 1234. An empty or digit-free string gives 0.
     */
    public long MakeValueAtoi(String strVal)
    {
        String tmp1 = "";
        String tmp2 = "";
        boolean blSecond = false;

        for (int i = 0; i < strVal.length(); i++)
        {
            // Once set, blSecond stays set, so digits after a second separator also join the
            // fraction.
            if ((strVal.charAt(i) == '.') || (strVal.charAt(i) == ','))
            {
                blSecond = true;
            }
            else if ((strVal.charAt(i) >= '0') && (strVal.charAt(i) <= '9'))
            {
                if (blSecond)
                {
                    tmp2 += strVal.charAt(i);
                }
                else
                {
                    tmp1 += strVal.charAt(i);
                }
            }
            else
            {
                ShowAlert(99);
            }
        }
        long lRes = 0;
        try
        {
            if (tmp1.length() == 0)
            {
                tmp1 = "0";
            }
            if (tmp2.length() == 0)
            {
                tmp2 = "0";
            }
            else
            {
                // Pads to at least three digits and keeps the first three, so "5" means 500
                // thousandths rather than 5.
                tmp2 = (tmp2 + "00").substring(0, 3);
            }
            lRes = Long.parseLong(tmp1)*1000 + Long.parseLong(tmp2)%1000;
        }
        catch (Exception ex)
        {
            // Reached when the whole part has too many digits for a long; the method then returns
            // 0, which ProcessSaveCommand rejects.
            ShowAlert(90); // Can't prepare big value to save
        }
        return lRes;
    }

    // Сообщение об ошибке с местом ошибки для поиска
    public static void ShowAlert(int iPlace)
    {
        // Только в эмуляторе
        System.out.println("ALERT = "+iPlace);
    }

    private void MakeAllLists()
    {
        // The order of these five entries defines the iBranchNumber cases 0 to 4 in the select and
        // back handlers.
        listRoot = new List(zennoLioData.countryName, Choice.IMPLICIT);
        listRoot.append("Мобильный гид",                        logoImage);
        listRoot.append("Валюта / Конвертер",          logoImage);
        listRoot.append("Цены / Инфо",                 logoImage);
        listRoot.append("Общие сведения",                       logoImage);
        listRoot.append("О программе",                     logoImage);
        
        listRoot.addCommand(exitCommand);
        listRoot.addCommand(selectCommand);
        listRoot.setCommandListener(this);

        // Общие сведения
        listCommonInfo = new List("Общие сведения", Choice.IMPLICIT);
        listCommonInfo.append("Отдых",              logoImage);
        listCommonInfo.append("Климат",             logoImage);
        listCommonInfo.append("Средства связи",     logoImage);
        listCommonInfo.append("Советы туристам",    logoImage);
        listCommonInfo.append("Интересные факты",   logoImage);
        listCommonInfo.append("Часовой пояс",       logoImage);
        listCommonInfo.append("Праздники",          logoImage);

        listCommonInfo.addCommand(backCommand);
        listCommonInfo.addCommand(selectCommand);
        listCommonInfo.setCommandListener(this);

        // Список цен
        listPrices = new List("Цены", Choice.IMPLICIT);
        listPrices.append("Перелет",            logoImage);
        listPrices.append("Проживание",         logoImage);
        listPrices.append("Питание",            logoImage);
        listPrices.append("Транспорт",          logoImage);

        listPrices.addCommand(backCommand);
        listPrices.addCommand(selectCommand);
        listPrices.setCommandListener(this);

        // Список городов
        listCities = new List("Города", Choice.IMPLICIT);
        // Reads iNumCities names, so cities must hold at least that many.
        for (int i = 0; i < zennoLioData.iNumCities; i++)
        {
            listCities.append(zennoLioData.cities[i], logoImage);
        }

        listCities.addCommand(backCommand);
        listCities.addCommand(selectCommand);
        listCities.setCommandListener(this);

        // Список достопримечательностей
        listSights = new List("Достопримечательности", Choice.IMPLICIT);

        // Starts empty; ProcessSelectCommand clears and refills it for each chosen city.
        listSights.addCommand(backCommand);
        listSights.addCommand(selectCommand);
        listSights.setCommandListener(this);

        formCurrent = new Form("Мобильный гид"); // Создаем новый чистый примитив для показа информации с параметрами по умолчанию
        formCurrent.addCommand(backCommand);
        formCurrent.setCommandListener(this);

        currencyItemStateListener = new CurrencyISL(this); // чтобы менять зависимые от меня данные
        formCurrency = new Form("Валюта");
        // The last three appended fields are the rate texts that ReadDataFromRMS fills and
        // ProcessSaveCommand reads.
        formCurrency.append(zennoLioData.currencyInfo);
        formCurrency.append(zennoLioData.converterCurrency);
        formCurrency.append(zennoLioData.converterDollar);
        formCurrency.append(zennoLioData.converterRub);
        formCurrency.append(zennoLioData.CurrencyForDollar);
        formCurrency.append(zennoLioData.CurrencyForRub);
        formCurrency.append(zennoLioData.RubForDollar);
        formCurrency.setItemStateListener(currencyItemStateListener);

        formCurrency.addCommand(backCommand);
        formCurrency.addCommand(saveCommand);
        formCurrency.setCommandListener(this);
    }

    private void DeleteAll(List list)
    {
        // Deletes positions 29 down to 0, and each delete on a position that doesn't exist throws
        // and is ignored. Going from the top keeps lower positions in place while the loop runs.
        // Only the first 30 entries are cleared.
        for (int i = 0; i < 30; i++)
        {
            try
            {
                list.delete(29 - i);
            }
            catch (Exception ex)
            {
                // очистка - just ignore
            }
        }
    }

    private void DeleteAll(Form form)
    {
        // Same top-down, exception-ignoring clear as for lists, covering the first 30 items of the
        // form.
        for (int i = 0; i < 30; i++)
        {
            try
            {
                form.delete(29 - i);
            }
            catch (Exception ex)
            {
                // очистка - just ignore
            }
        }
    }
    
    /**
     * Loads the three rates from records 1 to 3 of the existing store and shows them as text. If
     * the store doesn't exist, it creates the store and seeds it with the current values from
     * zennoLioData, so the next start finds all three records. That branch doesn't update the text
     * fields.
     */
    private void ReadDataFromRMS()
    {
        try
        {
            // false makes a missing store throw RecordStoreNotFoundException, which leads to the
            // seeding branch below.
            rs = RecordStore.openRecordStore("Currency", false);

            // Берем из стора 1, 2 и 3 запись и заносим в значения курсов
            zennoLioData.lCurrencyForDollar = Long.parseLong(new String(rs.getRecord(1), 0, rs.getRecordSize(1)));
            // If any record is missing or not a plain number, the general catch logs 93. Rates
            // parsed before the failure keep their new values, and the store is not closed here.
            zennoLioData.lCurrencyForRub = Long.parseLong(new String(rs.getRecord(2), 0, rs.getRecordSize(2)));
            zennoLioData.lRubForDollar = Long.parseLong(new String(rs.getRecord(3), 0, rs.getRecordSize(3)));

            // Have to do conversion of lCurrencyForDollar
            zennoLioData.CurrencyForDollar.setString(MakeValueItoa(zennoLioData.lCurrencyForDollar));

            // Put all new values into their places
            zennoLioData.CurrencyForRub.setString(MakeValueItoa(zennoLioData.lCurrencyForRub));

            // Have to do conversion - lRubForDollar
            zennoLioData.RubForDollar.setString(MakeValueItoa(zennoLioData.lRubForDollar));

            rs.closeRecordStore();
            rs = null;

        }
        catch (RecordStoreNotFoundException RSEx)
        {
            try
            {
                // Opening with true creates the store. A store that already holds records is left
                // as is, with alert 91.
                rs = RecordStore.openRecordStore("Currency", true);
                if (rs.getNumRecords() > 0)
                {
                    ShowAlert(91);
                    rs.closeRecordStore();
                    rs = null;
                }
                else
                {
                    // Records are added in the same order that ids 1, 2 and 3 are read and written
                    // elsewhere: currency per dollar, currency per rub, rub per dollar.
                    rs.addRecord(Long.toString(zennoLioData.lCurrencyForDollar, 10).getBytes(), 0, Long.toString(zennoLioData.lCurrencyForDollar, 10).length());
                    rs.addRecord(Long.toString(zennoLioData.lCurrencyForRub,    10).getBytes(), 0, Long.toString(zennoLioData.lCurrencyForRub,    10).length());
                    rs.addRecord(Long.toString(zennoLioData.lRubForDollar,      10).getBytes(), 0, Long.toString(zennoLioData.lRubForDollar,      10).length());

                    rs.closeRecordStore();
                    rs = null;
                }
            }
            catch (Exception ex)
            {
                ShowAlert(92);
            }
        }
        catch (Exception ex)
        {
            ShowAlert(93);
        }
    }
}
