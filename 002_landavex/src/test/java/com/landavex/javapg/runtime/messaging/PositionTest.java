/*
 * Checks Position's default text and a MessageFormat pattern set by the static setFormat, whose
 * arguments {0} to {4} are the constructor values in order.
 */
package com.landavex.javapg.runtime.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PositionTest
{
   @Test
   void formatsWithDefaultAndGivenPattern()
   {
      Position pos = new Position("in", 1234, 5, 6789, 3);
      assertEquals("in:1234:5", pos.toString());
      Position.setFormat("{0} line {1,number,#} at {3,number,#}+{4}");
      try
      {
         assertEquals("in line 1234 at 6789+3", pos.toString());
      }
      finally
      {
         // Restores the shared default even when the assertion fails.
         Position.setFormat("{0}:{1,number,#}:{2,number,#}");
      }
   }
}
