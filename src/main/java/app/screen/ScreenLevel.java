/*
 * Hierarchy levels for screens; as a Condition, only HOME passes check.
 */
package app.screen;

import navigation.Condition;

public enum ScreenLevel implements Condition {
    WELCOME,
    HOME,
    FIRST,
    SECOND,
    THIRD;

    @Override
    public boolean check()
    {
        return this == ScreenLevel.HOME;
    }
}
