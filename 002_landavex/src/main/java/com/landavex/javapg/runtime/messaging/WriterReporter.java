package com.landavex.javapg.runtime.messaging;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Reporter writing messages to a stream or a writer.
 *
 */
public class WriterReporter implements MessageReporter
{
   /**
    * Null after the no-argument constructor; report() dereferences it, so setWriter must be called
    * before the first message.
    */
   private Writer writer;

   /**
    * Creates a new writer reporter without a writer. A writer has to be set
    * with {@link #setWriter(Writer)} before reporting.
    */
   public WriterReporter()
   {
      this.writer = null;
   }

   /**
    * Creates a new writer reporter with an output stream.
    * 
    * @param out
    *           Output stream written with the default encoding.
    */
   public WriterReporter(OutputStream out)
   {
      // OutputStreamWriter uses the platform default charset.
      this.writer = new OutputStreamWriter(out);
   }

   /**
    * Creates a new writer reporter with a writer.
    * 
    * @param out
    *           Output writer.
    */
   public WriterReporter(Writer out)
   {
      this.writer = out;
   }
   
   /**
    * Reports a text message plus an optional position as a prefix.
    * 
    * @param severity
    *           Severity of the message.
    * @param pos
    *           Optional position or null.
    * @param msg Final user message as a string.
    * @see MessageReporter#INFO
    * @see MessageReporter#WARNING
    * @see MessageReporter#ERROR
    * @see MessageReporter#FATAL
    */
   public void report(int severity, Position pos, String msg) {
      try
      {
         // Output is "<position>: <message>" plus a newline, or just the message when pos is null;
         // the severity does not change the output.
         if (pos != null)
         {
            this.writer.write(pos.toString());
            this.writer.write(": ");
         }
         this.writer.write(msg);
         this.writer.write('\n');
         // Flushing each message keeps output visible even if processing stops right after a fatal
         // message.
         this.writer.flush();
      }
      catch (IOException e)
      {
         // MessageReporter.report declares no checked exceptions, so write failures are rethrown
         // unchecked.
         throw new RuntimeException("Output broken", e);
      }
   }

   /**
    * Changes writer used for reporting errors.
    * 
    * @param out
    *           New writer to use.
    * @return The old writer.
    */
   public Writer setWriter(Writer out)
   {
      // The previous writer is returned, not closed; closing it is left to the caller.
      Writer old = this.writer;
      this.writer = out;
      return old;
   }
}
