/*
 * Mutable int box, starting at 0, that can be updated through a shared reference.
 */
package com.dorrofen.sdk.social;

public class IntHolder
{
    private int value;

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }


}
