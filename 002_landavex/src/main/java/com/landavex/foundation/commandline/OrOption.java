package com.landavex.foundation.commandline;

// This type represents a "or" option, e.g. one argument
// needs to have one value out of a defined set
final class OrOption extends ArgumentOption
{
    // contains the valid arguments
    private String[] m_or;

    // This is the error case, was there a wrong argument?
    private boolean m_wrongOrArgument = true;

    // Was the constructor successfully executed?
    private boolean isOrOptionValid()
    {
        inv:
            assert m_or != null;
        inv:
            assert m_or.length > 0;
        for (int i = 0; i < m_or.length; i++)
        {
            String next = m_or[i];
            inv:
                assert next != null;
            inv:
                assert next.length() > 0;
        }
        return true;
    }

    // Full initialization of all members of OrOption is guaranteed
    OrOption(String option, String[] or, String description, boolean mandatory)
    {
        super(option, description, mandatory);

        // The caller's array is kept by reference, so later changes to it change the allowed
        // values.
        m_or = or;

        // This runs only with assertions enabled, and it either fails an assertion or returns
        // true.
        inv:
            assert isOrOptionValid();
    }

    /**
     * The base parsing is repeated because the value must be matched before setArgument, which
     * runs only for an allowed value. Otherwise getArgument stays null.
     */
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

        int resultingIndex = -1;

        if (args[index].equals(getOptionIdentifier()))
        {
            if (alreadyProcessed())
            {
                setDuplicateOption();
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
                if (index + 1 < args.length && !args[index + 1].startsWith("-"))
                {
                    resultingIndex = index + 1;

                    // Now check, if we have one of the allowed values
                    String arg = args[resultingIndex];
                    // The match is exact and case-sensitive. The flag starts true and is cleared
                    // only here.
                    for (int i = 0; i < m_or.length; i++)
                    {
                        if (m_or[i].equals(arg))
                        {
                            m_wrongOrArgument = false;
                            break;
                        }
                    }
                    if (!m_wrongOrArgument)
                    {
                        setArgument(args[resultingIndex]);
                    }
                }

                else
                {
                    // The wrong-value flag stays true here, so isStateValid reports both a missing
                    // and a wrong argument.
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
        if (m_wrongOrArgument)
        {
            cb.wrongArgumentForOrCombinedOption(getOptionIdentifier());
        }

        if (super.isStateValid(cb) && !m_wrongOrArgument)
        {
            return true;
        }
        return false;
    }
}
