/*
 * Holds a title and details string, readable through the public fields or the matching getters.
 */
package com.lorlerel.manager.models;

public class WillTheyResponse
{
    public String title;
    public String details;

    public WillTheyResponse()
    {

    }

    public String getTitle()
    {
        return title;
    }

    public String getDetails()
    {
        return details;
    }
}
