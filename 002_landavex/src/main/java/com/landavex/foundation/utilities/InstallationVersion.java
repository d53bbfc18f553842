/*
 * Pairs a Version with a calendar date, read and written as one string joined by an underscore.
 * create splits the text, passes the version part to Version.create and the date part to
 * Iso8601DateFormat.parseDate, and toString rebuilds the same form.
 */
package com.landavex.foundation.utilities;

import java.util.Date;
import java.util.List;

public final class InstallationVersion extends Version
{
    private final Date m_date;

    private static final String VERSION_DATE_SEPARATOR = "_";

    /**
     * Expects a version and an ISO 8601 date joined by "_"; any other number of parts, or a date
     * that cannot be parsed, yields null.
     */
    public static InstallationVersion create(String versionAsString)
    {
        assert versionAsString != null && versionAsString.length() > 0 : "Parameter 'versionAsString' of method 'create' must not be empty";
        List<String> parts = StringUtility.splitAndTrim(versionAsString, VERSION_DATE_SEPARATOR);
        if (parts.size() == 2)
        {
            Version version = Version.create(parts.get(0));
            Date date = Iso8601DateFormat.parseDate(parts.get(1));
            return (date != null) ? new InstallationVersion(version, date) : null;
        }
        else
        {
            return null;
        }
    }

    public InstallationVersion(Version version, Date date)
    {
        // The super call must come first, so a null version falls back to a four-element zero
        // array before the assert below can reject it.
        super(version != null ? version.getVersion() : new int[4]);
        assert version != null : "Parameter 'version' of method 'ProductVersion' must not be null";
        assert date != null : "Parameter 'date' of method 'ProductVersion' must not be null";
        m_date = date;
    }

    public Date getDate()
    {
        return m_date;
    }

    public final String getDateFormatted()
    {
        return Iso8601DateFormat.formatDate(m_date);
    }

    @Override public String toString()
    {
        // The output uses the same separator and date pattern that create parses.
        return super.toString() + VERSION_DATE_SEPARATOR + getDateFormatted();
    }
}
