/*
 * Reads the start of a stream and returns the length of the byte order mark found there, or zero
 * if none matches. checkBom reads up to four bytes once and tests the known marks in a fixed
 * order, and the first match wins.
 */
package org.tortador.parser.deploy;

import java.io.IOException;
import java.io.InputStream;

public class BOMChecker {
    public static final int maxbombytesize = 4;  //最大4个字节长度

    public static final byte[] BOM_UTF_8 = new byte[]{(byte) 0xef,(byte) 0xbb,(byte) 0xbf};
    public static final byte[] BOM_UTF_16BE = new byte[]{(byte) 0xfe,(byte) 0xff};
    public static final byte[] BOM_UTF_16LE = new byte[]{(byte) 0xff,(byte) 0xfe};
    public static final byte[] BOM_UTF_32BE = new byte[]{(byte) 0x00,(byte) 0x00,(byte) 0xfe,(byte) 0xff};
    public static final byte[] BOM_UTF_32LE = new byte[]{(byte) 0xff,(byte) 0xfe,(byte) 0x00,(byte) 0x00};

    /**
     * Compares only the first bom2.length bytes, so a four-byte buffer can be tested against
     * shorter marks; bom1 must be at least that long.
     */
    public static boolean compareWith(byte[] bom1,byte[] bom2){
        boolean result = true;
        for (int i = 0; i < bom2.length; i++) {
            if(bom1[i] != bom2[i]){
                result = false;
                break;
            }
        }
        return result;
    }
     //检测文件开头是否是BOM
    public static int checkBom(InputStream in)throws IOException{
        int readbombytesize = 0;
        byte[] tmp = new byte[maxbombytesize];
        // The bytes read are not put back, so the stream is left up to four bytes further on,
        // whatever the result.
        in.read(tmp);
        if(compareWith(tmp,BOM_UTF_8)){
            readbombytesize = BOM_UTF_8.length;
        }else if(compareWith(tmp,BOM_UTF_16BE)){
            readbombytesize = BOM_UTF_16BE.length;
        }else if(compareWith(tmp,BOM_UTF_32LE)){
            // before UTF-16LE, whose BOM starts it
            readbombytesize = BOM_UTF_32LE.length;
        }else if(compareWith(tmp,BOM_UTF_16LE)){
            // E.g. ff fe 41 00 fails the UTF-32LE test above and matches here, returning 2, while
            // ff fe 00 00 returns 4.
            readbombytesize = BOM_UTF_16LE.length;
        }else if(compareWith(tmp,BOM_UTF_32BE)){
            readbombytesize = BOM_UTF_32BE.length;
        }
        return readbombytesize;
    }
}
