/*
 * Checks that RangeValidator's bounds are inclusive and what its hints say, and that
 * AllowedValueValidator accepts only whole army-type names.
 */
package com.vallenex.sango.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorsTest {
    @Test
    public void rangeBoundsAreInclusiveAndTheHintNamesThem() {
        RangeValidator year = new RangeValidator(189, 9999);
        // No hint exists until a value has failed.
        assertNull(year.getHint());
        assertTrue(year.isValid("189"));
        assertTrue(year.isValid("9999"));
        assertFalse(year.isValid("188"));
        assertEquals("请输入189到9999之间的数字！", year.getHint());
        assertFalse(year.isValid("一百"));
        assertEquals("请输入数字！", year.getHint());
        assertFalse(year.isValid(""));
        assertTrue(year.isValid("200"));
        // The hint stays from the last failure: 200 passes, yet the hint still reads 请输入数字！.
        assertEquals("请输入数字！", year.getHint());
    }

    @Test
    public void armyTypesMatchWholeNames() {
        AllowedValueValidator army = new AllowedValueValidator();
        assertTrue(army.isValid("平"));
        assertTrue(army.isValid("铁"));
        // Matching is on the whole text, so 平山 fails though both its characters are allowed, and
        // null is invalid.
        assertFalse(army.isValid("平山"));
        assertFalse(army.isValid("军"));
        assertFalse(army.isValid(null));
        assertEquals("只能输入平、山、水、陷、虎、白、死、耳、弩、藤、卫、铁", army.getHint());
    }
}
