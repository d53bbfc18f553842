package com.landavex.javapg.runtime.parser;

import com.landavex.javapg.runtime.lexer.base.Lexer;
import com.landavex.javapg.runtime.messaging.MessageBuilder;
import com.landavex.javapg.runtime.messaging.MessageReporter;
import com.landavex.javapg.runtime.messaging.Position;
import com.landavex.javapg.runtime.messaging.WriterReporter;
import com.landavex.javapg.runtime.tree.InnerNode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Parser base functionality shared by all parser strategies. Basic logic is
 * "init" followed by parsing the content.
 * 
 * 
 */
public abstract class Parser
{
   /**
    * Lexer instance to read input.
    */
   protected Lexer m_Lexer;

   /**
    * Used to report errors detected by the parser itself.
    */
   protected MessageReporter m_Rep;
   
   /**
    * Used to build parser messages.
    */
   protected MessageBuilder m_Msg;

   /**
    * Creates a generic parser.
    * 
    * @param lexerClass
    *           The lexer to use.
    * @param rep
    *           Reporter for parser and lexer messages.
    */
   public Parser(Class<? extends Lexer> lexerClass, MessageReporter rep)
   {
      // A null reporter falls back to getDefaultReporter(). This runs inside the constructor, so
      // an override sees its subclass fields still uninitialised.
      if (rep == null) rep = this.getDefaultReporter();
      this.m_Rep = rep;
      // The builder forwards to the same reporter, so all messages reach one destination, but only
      // those sent through m_Msg are counted. The bundle must be on the classpath, or construction
      // fails with MissingResourceException.
      this.m_Msg = new MessageBuilder("com.landavex.javapg.runtime.Messages",
            rep);
      try
      {
         // The lexer class needs an accessible no-argument constructor; any failure, including an
         // exception from that constructor, is rethrown unchecked.
         m_Lexer = lexerClass.newInstance();
      }
      catch (Exception e)
      {
         throw new RuntimeException("Cannot create lexer instance", e);
      }
   }
   
   /**
    * Access to lexer instance used by this parser.
    * 
    * @return Lexer used to read input.
    */
   public Lexer getLexer()
   {
      return this.m_Lexer;
   }

   /**
    * Get default reporter for parser and lexer.
    * 
    * @return A reporter writing to {@code System.err}.
    */
   protected MessageReporter getDefaultReporter()
   {
      return new WriterReporter(System.err);
   }
   
   /**
    * Access to message builder for customized messages including
    * formatting strings.
    * 
    * @return Message builder used by this parser instance.
    */
   public MessageBuilder getMessageBuilder()
   {
      return this.m_Msg;
   }
   
   /**
    * Get message reporter used to report errors.
    * 
    * @return Reporter used by this parser.
    */
   public MessageReporter getMessageReporter() {
      return this.m_Rep;
   }

   /**
    * Initialization. May be overridden to reset parser state.
    */
   protected void init()
   {
   }

   /**
    * Parse and build a tree a given file of a given encoding.
    * 
    * @param fileName
    *           Name of file to parse.
    * @param charSet
    *           The logical name of this charset.
    * @return Root node of constructed concrete syntax tree, or {@code null} if
    *         the file or the encoding was not found.
    * @throws IOException
    *            Thrown when the input cannot be processed.
    */
   public InnerNode parse(String fileName, String charSet) throws IOException
   {
      // init() runs before the input is assigned, so parser state is reset even when the file
      // cannot be opened.
      this.init();
      try
      {
         // A missing file or an unknown charset is reported as an error and gives null instead of
         // an exception; other I/O errors propagate.
         this.m_Lexer.assignInput(fileName, charSet);
      }
      catch (FileNotFoundException e)
      {
         this.m_Msg.log(MessageReporter.ERROR, null, "FileNotFound", fileName);
         return null;
      }
      catch(UnsupportedEncodingException e)
      {
         this.m_Msg.log(MessageReporter.ERROR, null, "EncodingNotFound", charSet);
         return null;
      }
      return parse();
   }

   /**
    * Starts parsing construction of a concrete syntax tree from an input stream.
    * 
    * @param inp
    *           Standard input stream.
    * @param fileName
    *           Filename used for error-reporters.
    * @return Root node of constructed concrete syntax tree.
    * @throws IOException
    *            Thrown when the input cannot be processed.
    */
   public InnerNode parse(InputStream inp, String fileName) throws IOException
   {
      this.init();
      this.m_Lexer.assignInput(inp, fileName);
      return parse();
   }

   /**
    * Parse and builds a tree for a given file in the default encoding.
    * 
    * @param fileName
    *           Name of file to parse.
    * @return Root node of constructed concrete syntax tree.
    * @throws IOException
    *            Thrown when the input cannot be processed.
    */
   public InnerNode parse(String fileName) throws IOException
   {
      this.init();
      try
      {
         this.m_Lexer.assignInput(fileName);
      }
      catch (FileNotFoundException e)
      {
         // Unlike parse(String, String), the missing file is reported and then rethrown, so the
         // caller gets both the message and the exception.
         this.m_Msg.log(MessageReporter.ERROR, null, "FileNotFound", fileName);
         throw e;
      }
      return this.parse();
   }

   /**
    * Starts parsing construction of a concrete syntax tree from an reader.
    * 
    * @param input
    *           Source of input characters.
    * @param name
    *           Name used for error-reporters.
    * @return Root node of constructed concrete syntax tree.
    * @throws IOException
    *            Thrown when the input cannot be processed.
    */
   public InnerNode parse(Reader input, String name) throws IOException
   {
      this.init();
      this.m_Lexer.assignInput(input, name);
      return parse();
   }

   /**
    * Starts parsing construction of a concrete syntax tree.
    * 
    * @return Root node of constructed concrete syntax tree.
    * @throws IOException
    *            Thrown when the input cannot be processed.
    */
   public InnerNode parse() throws IOException
   {
      InnerNode result = null;

      try
      {
         // The lexer is initialised on every parse, after one of the overloads above has assigned
         // its input.
         this.m_Lexer.init();
         result = this.doParse();
      }
      catch (IOException e)
      {
         // Read errors are reported at the lexer's current position and then rethrown. The
         // "ReadError" key must exist in the bundle, or a MissingResourceException replaces the
         // IOException. Runtime exceptions from doParse pass through unreported.
         this.m_Msg.log(MessageReporter.ERROR, m_Lexer.getPosition(), "ReadError",
               e.getMessage());
         throw e;
      }

      return result;
   }

   /**
    * Current lexer position; it moves as input is consumed.
    */
   public Position getPosition()
   {
      return this.m_Lexer.getPosition();
   }

   /**
    * Parses an input and returns a concrete syntax tree. Each generated parser
    * should override this method.
    * 
    * @return Root node of constructed concrete syntax tree.
    * @throws IOException
    *            Thrown when the input cannot be processed.
    */
   protected abstract InnerNode doParse() throws IOException;
}
