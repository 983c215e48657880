package com.selnerio.jdbc;

/**
 * This class is the base class for allocating and freeing arrays of basic primitives.
 * This implementation allocates new arrays and frees nothing.
 */
class ArrayAllocator {
    
   /**
    * Allocate a byte-array.
    * 
    * @param size size of the array.
    * @return byte-array. 
    */
   byte[] allocBytes(int size) { return new byte[size]; }
   /**
    * Free a byte-array.
    * 
    * @param array array to free. 
    */
   void freeBytes(byte[] array) { }
   /**
    * Allocate a char-array.
    * 
    * @param size size of the array.
    * @return char-array. 
    */
   char[] allocChars(int size) { return new char[size]; }
   /**
    * Free a char-array.
    * 
    * @param array array to free. 
    */
   void freeChars(char[] array) { }
   /**
    * Allocate a long-array.
    * 
    * @param size size of the array.
    * @return long-array. 
    */
   long[] allocLongs(int size) { return new long[size]; }
   /**
    * Free a long-array.
    * 
    * @param array array to free. 
    */
   void freeLongs(long[] array) { }
   /**
    * Allocate a raw byte-array.
    * 
    * @param size size of the array.
    * @return raw byte-array. 
    */
   byte[] allocRawBytes(int size) { return new byte[size]; }
   /**
    * Free a raw byte-array.
    * 
    * @param array array to free. 
    */
   void freeRawBytes(byte[] array) { }
}
