package com.landavex.foundation.commandline;

// Callback interface for error handling
public interface ICallback
{
    // called once for each correct command line
    public void commandLine(String args[]);


    // An option expecting the next argument is the last, but that argument isn't there
    public void missingArguments(String[] missingOptionArguments, String[] missingArguments);

    // The number of positional arguments is greater than the
    // sum of argument options that expect the next arguments
    // and the number of positional arguments
    public void tooManyArguments(String[] options, String[] arguments);

    // found an argument which is not
    // a) an argument option,
    // b) an option argument,
    // c) a positional argument and
    // d) a property option in the form -Pkey=valu,
    // but starts with a '-'
    public void misplacedOption(String arg);

    // found an argument which is not
    // a) an argument option,
    // b) an option argument,
    // c) a positional argument,
    // d) a property option
    // and does not start with a '-'
    public void unrecognizedOption(String arg);

    // found an argument which was already successfully processed
    public void duplicateOption(String arg);

    // found a mandatory option in Options, which was not successfully processed
    public void mandatoryOptionMissing(String option);

    public void valueForPropertyOptionMissing(String option);
    /**
     * Reported by ArgumentOption with the option identifier when no usable value followed the
     * option.
     */
    public void argumentForArgumentOptionMissing(String option);
    /**
     * Reported by OrOption whenever no allowed value was matched, including when the value was
     * missing.
     */
    public void wrongArgumentForOrCombinedOption(String option);
    /**
     * Reported by IntegerOption when the value fails Integer.parseInt, e.g. "12a", or
     * "2147483648", which exceeds int.
     */
    public void argumentForIntegerOptionInvalid(String option);
}
