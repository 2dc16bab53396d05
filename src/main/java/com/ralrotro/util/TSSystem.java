package com.ralrotro.util;

/**
 * System utilities: assertions and the line separator.
 */
public final class TSSystem
{
    /**
     * The line separator of this platform.
     */
    public static final String eol = System.lineSeparator();


    private TSSystem()
    {
    }


    /**
     * Asserts that the given condition holds. The assertion is tested only
     * when Java assertions are enabled for this class (option -ea).
     *
     * @param condition  the condition that must hold.
     */
    public static void tsAssert(boolean condition)
    {
        assert condition;
    }


    /**
     * Asserts that the given condition holds. The assertion is tested only
     * when Java assertions are enabled for this class (option -ea).
     *
     * @param condition  the condition that must hold.
     * @param message    the message of the error if it does not.
     */
    public static void tsAssert(boolean condition, String message)
    {
        assert condition : message;
    }


    /**
     * Checks that the given condition holds, whether or not assertions are
     * enabled.
     *
     * @param condition  the condition that must hold.
     * @throws IllegalStateException if the condition does not hold.
     */
    public static void check(boolean condition)
    {
        if (!condition)
        {
            throw new IllegalStateException("check failed");
        }
    }
}
