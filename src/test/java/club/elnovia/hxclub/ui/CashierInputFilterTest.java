/*
 * Checks CashierInputFilter on a real EditText: type appends keys one by one, replace sets a text
 * and then replaces a range of it, and the asserts show what the filter keeps.
 */
package club.elnovia.hxclub.ui;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CashierInputFilterTest {

    private String type(String... keys) {
        EditText price = new EditText(RuntimeEnvironment.getApplication());
        price.setFilters(new InputFilter[]{new CashierInputFilter()});
        // Each append goes through the filter on its own, so every key is judged against the text
        // kept so far.
        for (String key : keys) price.append(key);
        return price.getText().toString();
    }

    /** Types or pastes the input over the selection [start, end) of the text. */
    private String replace(String text, int start, int end, String input) {
        EditText price = new EditText(RuntimeEnvironment.getApplication());
        price.setFilters(new InputFilter[]{new CashierInputFilter()});
        price.setText(text);
        price.getText().replace(start, end, input);
        return price.getText().toString();
    }

    @Test
    public void takesOnlyAMoneyAmount() {
        // Both a leading dot and a letter are refused, leaving the field empty.
        assertEquals("", type(".", "a"));
        assertEquals("0.5", type("0", "5", ".", "5"));
        // The second dot is dropped and the third decimal 5 is refused, so at most two decimals
        // stay.
        assertEquals("12.34", type("1", "2", ".", ".", "3", "4", "5"));
        // Once the text is 2147483647, the further 9 is refused.
        assertEquals("2147483647", type("2147483647", "9"));
    }

    @Test
    public void aSelectionIsReplacedByWhatIsTyped() {
        assertEquals("13", replace("12", 1, 2, "3"));
        // Replacing 34, the range 3 to 5, with 5 gives 12.5.
        assertEquals("12.5", replace("12.34", 3, 5, "5"));
    }

    @Test
    public void pastedNumbersKeepOneDot() {
        // 1.5 pasted after 2.3 would add a second dot and is refused whole, as is 1.2.3 into an
        // empty field; 5.6 over all of 12.34 is kept.
        assertEquals("2.3", replace("2.3", 3, 3, "1.5"));
        assertEquals("", replace("", 0, 0, "1.2.3"));
        assertEquals("5.6", replace("12.34", 0, 5, "5.6"));
    }
}
