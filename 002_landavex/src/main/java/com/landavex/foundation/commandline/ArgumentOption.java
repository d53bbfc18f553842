/*
 * Reads an option that takes the next command-line token as its value. process checks whether
 * args[index] is this option's identifier. If the next token exists and does not start with "-",
 * process stores it and returns that token's index. Otherwise it marks the argument missing and
 * returns index, and it returns -1 when the token does not match. A repeated identifier is flagged
 * as a duplicate and still skips its value. isStateValid reports a missing argument through the
 * callback and combines this with the base checks.
 */
package com.landavex.foundation.commandline;

// This option gets one argument
class ArgumentOption extends Option
{
    /**
     * Set when the identifier is the last token or is followed by one starting with "-"; this
     * makes isStateValid fail.
     */
    private boolean m_missingArgument;
    /**
     * Stays null until process stores a value, so getArgument returns null for an unmatched or
     * valueless option.
     */
    private String m_argument;

    public ArgumentOption(String option, String description, boolean mandatory)
    {
        super(option, description, mandatory);
    }

    public ArgumentOption(String option, String argumentDescription, String description, boolean mandatory)
    {
        super(option, argumentDescription, description, mandatory);
    }

    // call, if the option is not followed by an argument
    protected final void setMissingArgument()
    {
        m_missingArgument = true;
    }

    protected void setArgument(String arg)
    {
        inv: assert arg != null;
        inv: assert arg.length() > 0;

        m_argument = arg;
    }

    @Override
    protected final String getArgument()
    {
        return m_argument;
    }

    @Override
    protected int process(String[] args, int index)
    {
        inv:
            assert args != null;
        inv:
            assert args.length > 0;
        inv:
            assert index >= 0;
        inv:
            assert index < args.length;

        // -1 tells the caller that the token at index is not this option.
        int resultingIndex = -1;

        if (args[index].equals(getOptionIdentifier()))
        {
            if (alreadyProcessed())
            {
                setDuplicateOption();
                // For example, with {"-f","a","-f","b"} at index 2, this returns 3 so "b" is
                // skipped and "a" is kept.
                if (index + 1 < args.length && !args[index + 1].startsWith("-"))
                {
                    resultingIndex = index + 1;
                }
                else
                {
                    resultingIndex = index;
                }
            }
            else
            {
                // A value beginning with "-", such as "-5", is left for the next option rather
                // than taken as the argument.
                if (index + 1 < args.length && !args[index + 1].startsWith("-"))
                {
                    setArgument(args[index + 1]);
                    resultingIndex = index + 1;
                }
                else
                {
                    setMissingArgument();
                    resultingIndex = index;
                }
                setProcessed();
            }
        }

        return resultingIndex;
    }

    @Override
    protected boolean isStateValid(ICallback cb)
    {
        if (m_missingArgument)
        {
            cb.argumentForArgumentOptionMissing(getOptionIdentifier());
        }

        // The callback was already notified above, so a missing argument is reported even when the
        // base checks also fail.
        if (super.isStateValid(cb) && !m_missingArgument)
        {
            return true;
        }
        return false;
    }
}
