/*
 * Wraps the given Boolean in a BooleanHolder kept for the store's lifetime.
 */
package app.settings;

import app.model.BooleanHolder;

public class FlagStore implements Flag {
    private final BooleanHolder flag;

    public FlagStore(Boolean value) {
        flag = new BooleanHolder(value);
    }
}
