/*
 * Looks up text constants by a 1-based code in the StringConstants.dat resource. Each getConstant
 * call reopens the resource, reads the length table into a static array, skips to the chosen
 * constant and decodes its bytes. It is synchronized because the stream and the table are shared
 * static fields.
 */
package com.selnerio.jdbc;

class StringConstantLoader
{
    
    private static byte []           constantBytes =	null;
    private static java.io.DataInputStream constantsReader =	null;
    private static java.io.DataInputStream fileReader = null;
    /**
     * Gives the constant's offset past the length table as the sum of the lengths before it; for
     * example, lengths 5, 3 and 7 give code 3 an offset of 8.
     */
    private static int                     sumPrecedingLengths(int idx) 
    {
	int ret = 0;
	for(int i = 0; i < idx -1; i++) {
	    ret += constantBytes[i];
	}
	return ret;
    }
    private static int                          readConstant(int   offset,
							     byte [] b, 
							     int   off,
							     int   len) 
	throws Exception 
    {
	int                         localOff = 0;
	int                         localLen = len;
	int                         total    = 0;
	
	try {
	    long                        n  = fileReader.skip(offset);
	    if(n != offset) {
		throw new Exception("skip(" + offset + ")==" + n);
	    }
	    
	    
	    // Reads in a loop because a single read may return fewer bytes than asked; the loop stops
	    // at end of stream and returns the count actually read.
	    while(localLen > 0 && total != -1) {
		int r = fileReader.read(b, localOff, localLen);
		if(r != -1) {
		    localOff += r;
		    localLen -= r;
		    total    += r;
		} else {
		    break;
		}
	    }
	} catch(java.io.IOException ioe) {
	}
	return total;
    } 
    
    static synchronized  String           getConstant(int  code) 
    {
	// Resource layout: a short count, one length byte per constant, then the constants.
	try {
            java.io.InputStream         is
                =   StringConstantLoader.class.getResourceAsStream("StringConstants.dat");
            fileReader  = constantsReader = new java.io.DataInputStream(is);
	      
            short length = constantsReader.readShort();
            
            if(constantBytes == null) {
                constantBytes     = new byte[length];
            }
            for (int i = 0; i < length; i++) {
		constantBytes[i] =  constantsReader.readByte();
	    }
	} catch(Exception e) {
	}
	// If the resource is missing or unreadable on the first call, the table stays null and the
	// result is empty.
	if (constantBytes == null)
	    return "";
	int offset =  sumPrecedingLengths(code);
	int length =  constantBytes[code -1];
        
	byte[] tmp = new byte[length];
	
	try  {
	    int       len =  readConstant(offset, tmp, 0, length);
	    try {
              fileReader.close();
	    } catch(java.io.IOException i) {
	    }
	    return ErrorFactory.bytesToString(tmp, 0, len);
	} catch(Exception e) {
	    return "INTERNAL ERROR Unable to obtain error text" + " (" 
		+ e.getMessage() + ")";
	}
	
    }
}
