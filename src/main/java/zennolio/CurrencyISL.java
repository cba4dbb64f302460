/*
 * Passes each item state change to the zennoLio data object, which handles it as a currency
 * change.
 */
package zennolio;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public class CurrencyISL implements ItemStateListener{

    ZennoLio zennoLio;

    public CurrencyISL(ZennoLio zennoLio){
        this.zennoLio = zennoLio;
    }

    public void itemStateChanged(Item item) {
            zennoLio.zennoLioData.ProcessCurrencyChanged(item);
    }
}
