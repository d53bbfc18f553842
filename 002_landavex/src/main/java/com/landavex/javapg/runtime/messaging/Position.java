package com.landavex.javapg.runtime.messaging;

import java.text.MessageFormat;

/**
 * Immutable location in an input: name, line, column, offset and length.
 * Formatted with a {@linkplain MessageFormat} pattern over these five values.
 */
public final class Position
{
   private static volatile String format = "{0}:{1,number,#}:{2,number,#}";

   private final String inputName;
   private final int line;
   private final int column;
   private final int offset;
   private final int length;

   public Position(String inputName, int line, int column, int offset, int length)
   {
      this.inputName = inputName;
      this.line = line;
      this.column = column;
      this.offset = offset;
      this.length = length;
   }

   /**
    * Sets the pattern used by {@link #toString()} for all positions.
    * 
    * @param pattern
    *           Pattern over (name, line, column, offset, length).
    */
   public static void setFormat(String pattern)
   {
      assert pattern != null : "Parameter 'pattern' of method 'setFormat' must not be null";
      format = pattern;
   }

   @Override
   public String toString()
   {
      return MessageFormat.format(format, this.inputName, this.line, this.column, this.offset,
            this.length);
   }
}
