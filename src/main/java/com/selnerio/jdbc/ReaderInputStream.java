package com.selnerio.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/** This is a simple wrapper class that turns a Reader into an InputStream.
    It is mostly suitable for use with US-ASCII text. (Or any encoding
    where 0-127 corresponds to their US-ASCII values.) When non-US-ASCII
    characters appears as unicode value >255, the value 63 (question mark)
    is substituted instead.
  */
public class ReaderInputStream extends java.io.InputStream
{
  private Reader reader;
  private byte []buffer;
  private int bufferPos;

  /** Construct a ReaderInputStream using the given Reader to retreive
      characters from. The argument bufSize specifies the maximum length
      of any single Unicode character (measured as bytes in the data
      stream), usually 1 or 2.
    */
  public ReaderInputStream( Reader r, int bufSize )
  {
    reader = r;
    // With bufSize 1 the array is empty and each character is returned as one byte. A bufSize of 0
    // makes the array size negative, so construction throws.
    buffer = new byte[bufSize-1]; // the highest part of each character is returned directly, not buffered.
    bufferPos = 0;

  }

  public int read() throws IOException
  {
    int next;
    if( bufferPos == 0 )
    {
      next = reader.read();
      if( next == -1 )
        return -1;

      // buffer the low bytes of this character; the highest part is returned first.
      for( int i=0; i<buffer.length; i++ )
      {
        // The low bytes are stored first and returned last. With bufSize 2, the char 0x4142 yields
        // 0x41 and then 0x42.
        buffer[bufferPos++] = (byte)next;
        next >>= 8;
      }

      // in case of data in some other coding, replace non US-ASCII with ?
      if( next > 255 ) next = '?';

      // Only the first byte of a character goes through the '?' substitution. Buffered bytes are
      // returned masked to 0..255.
      return next;
    }
    else
    {
      return buffer[--bufferPos] & 0xff;
    }
  }

  public void close() throws IOException
  {
    reader.close();
  }

  public boolean ready() throws IOException
  {
    return reader.ready();
  }

  /** Notice: When marking, make sure there is 'buffer'-room for
      one more unicode character in order to survive a reset().
    */
  public void mark( int readAheadLimit )
  {
    try
    {
      reader.mark(readAheadLimit);
    }
    catch( IOException ioe )
    {
      // ignored
    }
  }

  public boolean markSupported()
  {
    return reader.markSupported();
  }

  public void reset() throws IOException
  {
    reader.reset();
    bufferPos = 0;
  }
}
