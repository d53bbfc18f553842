/*
 * Models line-break styles as constants pairing an identifier with the break sequence; UNIX is the
 * only constant and the default.
 */
package com.landavex.foundation.utilities;

/**
 * Control linebreaks
 * Only UNIX linebreaks are supported
 */
public enum LineBreak
{   @Deprecated UNIX ( "unix", "\n"  ),
    ;
    
    LineBreak (String id, String linebreak)
    {   m_id = id;
        m_linebreak = linebreak;
    }
    
    public String getId ()
    {   return m_id;
    }
    
    final String m_id;
    final String m_linebreak;
    
    /**
     * Returns the break sequence itself, not the identifier, so a constant can be concatenated
     * directly into text.
     */
    @Override
    public String toString ()
    {   return m_linebreak;
    }
    
    public static String getDefaultId ()
    {   return UNIX.getId ();
    }        
    
    public static LineBreak getDefault ()
    {    return UNIX;
    }

    public String toPlatformSpecificText (final String text)  
    {   assert text != null : "Parameter 'text' of method 'toPlatformSpecificText' must not be null";
        // Converts to Unix form whatever this constant's own sequence is.
        return StringUtility.toUnixSpecificText( text );
    }    
}
