/*
 * Holds the Thailand guide's content and drives its currency converter. Cities, sights, price
 * texts and general facts are fixed arrays, with a sight's index tying together its name,
 * description, city and /res/sightN.png image. Rates are longs in thousandths, and every
 * conversion parses and formats through the owning ZennoLio's MakeValueAtoi and MakeValueItoa.
 * MakeSightsList fills a list with one city's sights and records which sight each row shows.
 * ProcessCurrencyChanged recomputes the other two amount fields when one changes.
 */
package zennolio;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

// Данные гида по Таиланду и конвертер валют
public class ZennoLioData
{
    /**
     * Owner used for fixed-point parsing and formatting; it must be set before the constructor
     * builds the rate fields.
     */
    private ZennoLio zennoLio;

    String countryName = "Таиланд";

    /**
     * Position in this array is the city number stored in abSightCity and passed to
     * MakeSightsList.
     */
    String[] cities = { "Бангкок", "Паттайя", "Пхукет" };
    int      iNumCities = cities.length;

    // Достопримечательности: название, описание, картинка /res/sightN.png и город
    String[] sightNames =
    {
        "Большой дворец",
        "Ват Пхо",
        "Ват Арун",
        "Храм Истины",
        "Остров Ко Лан",
        "Сад Нонг Нуч",
        "Большой Будда",
        "Пляж Патонг",
        "Мыс Промтеп"
    };
    /**
     * Parallel to sightNames: entry i describes sight i.
     */
    String[] sightDescs =
    {
        "Бывшая резиденция королей Таиланда, построенная в 1782 году. На ее территории стоит храм Изумрудного Будды.",
        "Один из старейших храмов Бангкока со статуей лежащего Будды длиной 46 метров. При храме работает известная школа тайского массажа.",
        "Храм Утренней Зари на западном берегу реки Чао Прайя. Его главная башня украшена фарфором и цветной керамикой.",
        "Огромное деревянное здание на берегу моря, которое строят с 1981 года. Стены покрыты резьбой на темы буддийской и индуистской мифологии.",
        "Коралловый остров в 7 км от Паттайи, куда ходят паромы с пирса Бали Хай. Известен белым песком и прозрачной водой.",
        "Тропический ботанический сад площадью более 200 гектаров к югу от Паттайи. В нем есть сад кактусов, сад орхидей и шоу слонов.",
        "Статуя Будды высотой 45 метров из белого бирманского мрамора на холме Наккерд. Со смотровой площадки видны бухты Чалонг и Карон.",
        "Самый известный пляж острова длиной около 3 км. Рядом улица Бангла с барами и ночной жизнью.",
        "Самая южная точка Пхукета. Отсюда смотрят закат над Андаманским морем."
    };
    /**
     * City number of each sight, parallel to sightNames; sights 0-2 are in city 0, 3-5 in city 1
     * and 6-8 in city 2.
     */
    byte[]   abSightCity = { 0, 0, 0, 1, 1, 1, 2, 2, 2 };
    /**
     * An entry stays null when its image cannot be loaded.
     */
    Image[]  sightImages = new Image[sightNames.length];
    byte[]   abMapSightId = new byte[sightNames.length]; // позиция в списке -> номер достопримечательности

    /**
     * Shown one entry per screen, selected by list position.
     */
    String[] priceInfo =
    {
        "Прямой перелет из Москвы в Бангкок или на Пхукет занимает 9-10 часов. Билет туда и обратно стоит в среднем от 500 до 900 долларов, в зависимости от сезона.",
        "Номер в гостинице среднего уровня стоит 1000-2500 бат за ночь, в гестхаусе - от 400 бат. С ноября по март цены выше.",
        "Обед в уличном кафе стоит 50-100 бат, ужин в ресторане - 300-600 бат на человека. Бутылка воды - около 15 бат.",
        "Поездка на метро или надземке Skytrain в Бангкоке стоит 16-60 бат, на тук-туке - от 100 бат. Автобус из Бангкока в Паттайю - около 130 бат."
    };
    String[] commonInfo =
    {
        "Пляжи Сиамского залива и Андаманского моря, дайвинг, экскурсии по храмам и тайский массаж.",
        "Климат тропический, 25-35 градусов круглый год. Лучшее время для отдыха - с ноября по февраль, сезон дождей - с мая по октябрь.",
        "Сотовая связь GSM работает по всей стране, местную SIM-карту продают в аэропорту и в магазинах 7-Eleven. Код Таиланда +66.",
        "Не касайтесь головы тайцев и не говорите плохо о королевской семье. В храм входят в закрытой одежде и без обуви.",
        "Таиланд - единственная страна Юго-Восточной Азии, которая никогда не была колонией. До 1939 года страна называлась Сиам.",
        "Время в Таиланде UTC+7, на 4 часа впереди московского. Перехода на летнее время нет.",
        "Сонгкран, тайский Новый год, празднуют 13-15 апреля, обливая друг друга водой. В ноябре на Лой Кратонг по рекам пускают плотики со свечами."
    };

    // Курсы в тысячных долях (как в ZennoLio.MakeValueAtoi / MakeValueItoa)
    long lCurrencyForDollar = 32500;
    /**
     * 80000 means 80 rubles per dollar.
     */
    long lRubForDollar      = 80000;
    /**
     * Derived when the object is created: 32500 * 1000 / 80000 = 406.25, truncated to 406, that is
     * 0.406 baht per ruble.
     */
    long lCurrencyForRub    = (lCurrencyForDollar * 1000) / lRubForDollar;

    /**
     * Fixed text about the baht, separate from the converter fields.
     */
    StringItem currencyInfo = new StringItem("Тайский бат", "Валюта Таиланда - бат (THB), 1 бат = 100 сатангов. Менять деньги выгоднее в городских обменниках, чем в аэропорту.");
    /**
     * Amount fields; any one edited by the user is converted into the other two by
     * ProcessCurrencyChanged.
     */
    TextField  converterCurrency = new TextField("Сумма в батах",    "", 15, TextField.ANY);
    TextField  converterDollar   = new TextField("Сумма в долларах", "", 15, TextField.ANY);
    TextField  converterRub      = new TextField("Сумма в рублях",   "", 15, TextField.ANY);
    /**
     * Rate fields are built in the constructor because their initial text needs the owner's
     * MakeValueItoa.
     */
    TextField  CurrencyForDollar;
    TextField  CurrencyForRub;
    TextField  RubForDollar;

    public ZennoLioData(ZennoLio zennoLio)
    {
        this.zennoLio = zennoLio;

        CurrencyForDollar = new TextField("Бат за доллар",    zennoLio.MakeValueItoa(lCurrencyForDollar), 15, TextField.ANY);
        CurrencyForRub    = new TextField("Бат за рубль",     zennoLio.MakeValueItoa(lCurrencyForRub),    15, TextField.ANY);
        RubForDollar      = new TextField("Рублей за доллар", zennoLio.MakeValueItoa(lRubForDollar),      15, TextField.ANY);

        // A missing or unreadable image leaves a null entry instead of aborting construction.
        for (int i = 0; i < sightNames.length; i++)
        {
            try
            {
                sightImages[i] = Image.createImage("/res/sight" + i + ".png");
            }
            catch (Exception e)
            {
                sightImages[i] = null;
            }
        }
    }

    /**
     * Only sights whose abSightCity equals iCity are added, each with logoImage. Row iPos is
     * recorded in abMapSightId so a selection can be mapped back to its sight. For city 1, rows 0,
     * 1 and 2 map to sights 3, 4 and 5. Entries past the last row keep earlier values.
     */
    public void MakeSightsList(List list, int iCity, Image logoImage)
    {
        int iPos = 0;
        for (int i = 0; i < sightNames.length; i++)
        {
            if (abSightCity[i] == iCity)
            {
                list.append(sightNames[i], logoImage);
                abMapSightId[iPos++] = (byte) i;
            }
        }
    }

    /**
     * The changed item is matched by identity against the three amount fields; any other item
     * changes nothing. Values stay in thousandths, so a rate is multiplied by or divided into the
     * amount and the extra factor of 1000 is removed. Each division truncates and needs a nonzero
     * rate.
     */
    public void ProcessCurrencyChanged(Item item)
    {
        long lValue;
        if (item == converterCurrency)
        {
            // Example: "100" becomes 100000, giving 100000 * 1000 / 32500 = 3076 ("3.076") dollars
            // and 100000 * 1000 / 406 = 246305 ("246.305") rubles.
            lValue = zennoLio.MakeValueAtoi(converterCurrency.getString());
            converterDollar.setString(zennoLio.MakeValueItoa((lValue * 1000) / lCurrencyForDollar));
            converterRub.setString(zennoLio.MakeValueItoa((lValue * 1000) / lCurrencyForRub));
        }
        else if (item == converterDollar)
        {
            // Example: "10" becomes 10000, giving 10000 * 32500 / 1000 = 325000 baht and 10000 *
            // 80000 / 1000 = 800000 rubles.
            lValue = zennoLio.MakeValueAtoi(converterDollar.getString());
            converterCurrency.setString(zennoLio.MakeValueItoa((lValue * lCurrencyForDollar) / 1000));
            converterRub.setString(zennoLio.MakeValueItoa((lValue * lRubForDollar) / 1000));
        }
        else if (item == converterRub)
        {
            // Example: "800" becomes 800000, giving 800000 * 406 / 1000 = 324800 baht and 800000 *
            // 1000 / 80000 = 10000 dollars.
            lValue = zennoLio.MakeValueAtoi(converterRub.getString());
            converterCurrency.setString(zennoLio.MakeValueItoa((lValue * lCurrencyForRub) / 1000));
            converterDollar.setString(zennoLio.MakeValueItoa((lValue * 1000) / lRubForDollar));
        }
    }
}
