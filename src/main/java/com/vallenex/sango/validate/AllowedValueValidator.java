/*
 * Validator that accepts only an exact match to one of the options in primaryOptions or
 * secondaryOptions. Its hint lists every option.
 */
package com.vallenex.sango.validate;

public final class AllowedValueValidator implements ValueValidator {
    /**
     * Public, static and mutable. isValid and getHint read the current arrays on each call, so any
     * change applies to all instances.
     */
    public static String[] secondaryOptions = new String[]{"陷", "虎", "白", "死", "耳", "弩", "藤", "卫", "铁"};
    public static String[] primaryOptions = new String[]{"平", "山", "水"};

    @Override
    public final boolean isValid(final String change) {
        if (change != null) {
            for (String primary : primaryOptions) {
                // contentEquals compares characters exactly, so "平 " with a trailing space fails.
                if (primary.contentEquals(change)) {
                    return true;
                }
            }
            for (String secondary : secondaryOptions) {
                if (secondary.contentEquals(change)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    @Override
    public final String getHint() {
        StringBuffer hint = new StringBuffer();
        hint.append("只能输入");
        for (String primary : primaryOptions) {
            hint.append(primary).append("、");
        }

        // The final secondary option gets no trailing separator. Primary options always get one
        // because secondary options follow them.
        for (int i = 0; i < secondaryOptions.length; i++) {
            if (i == secondaryOptions.length - 1) {
                hint.append(secondaryOptions[i]);
            } else {
                hint.append(secondaryOptions[i]).append("、");
            }
        }

        return hint.toString();
    }
}
