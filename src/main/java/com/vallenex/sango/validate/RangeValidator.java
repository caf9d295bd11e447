/*
 * Validator for integer strings within the inclusive range minValue to maxValue. isValid stores
 * why a value failed, and getHint returns that message.
 */
package com.vallenex.sango.validate;

public final class RangeValidator implements ValueValidator {
    private int minValue;
    private int maxValue;
    /**
     * Null until a check fails, and not cleared on success, so getHint reports the last failure.
     */
    private String errorMessage;

    public RangeValidator(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public final boolean isValid(final String change) {
        boolean result = false;
        try {
            // Null, blank, decimal or out-of-int input throws NumberFormatException. With a range
            // of 1 to 10, "11" gets the range message and "abc" gets the number message.
            int value = Integer.parseInt(change);
            if (value >= minValue && value <= maxValue) {
                result = true;
            } else {
                errorMessage = "请输入" + minValue + "到" + maxValue + "之间的数字！";
            }
        } catch (NumberFormatException nfe) {
            errorMessage = "请输入数字！";
        }

        return result;
    }

    @Override
    public final String getHint() {
        return errorMessage;
    }
}
