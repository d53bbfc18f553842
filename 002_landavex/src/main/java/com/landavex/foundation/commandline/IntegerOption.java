/*
 * Requires an option's value to parse as an int. setArgument stores the value and then records any
 * parse failure. isStateValid reports that failure through argumentForIntegerOptionInvalid and
 * returns false.
 */
package com.landavex.foundation.commandline;

// This specific option makes sure, that an option received an integer argument
final class IntegerOption extends ArgumentOption
{
    private boolean m_formatException;

    public IntegerOption(String option, String description, boolean mandatory)
    {
        super(option, "integer", description, mandatory);
    }

    @Override
    protected void setArgument(String arg)
    {
        super.setArgument(arg);

        try
        {
            // "12" passes, while "1.5" or "99999999999" (beyond int range) sets the flag; "-5"
            // never gets here because process treats it as a missing argument.
            Integer.parseInt(arg);
        }
        catch (NumberFormatException nfe)
        {
            m_formatException = true;
        }
    }

    @Override
    protected boolean isStateValid(ICallback cb)
    {
        if (m_formatException)
        {
            cb.argumentForIntegerOptionInvalid(getOptionIdentifier());
        }

        if (super.isStateValid(cb) && !m_formatException)
        {
            return true;
        }
        return false;
    }
}
