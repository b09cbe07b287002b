/*
 * Carries the number of days picked for a slot booking, posted on the app bus.
 */
package com.dalnera.talismans.globalshoutout;

public class BookSlotRequest
{
    public int days;

    public BookSlotRequest(int days)
    {
        this.days = days;
    }
}
