/*
 * Converts raw bytes to text and numbers for a byte-level protocol: hex dumps, big-endian integers
 * built from two to four bytes, and zero-padded decimal byte lengths of GBK-encoded strings. The
 * methods keep no state and do not call one another.
 */
package com.galravio.cloud_comm.bsj.company.net;

import java.io.UnsupportedEncodingException;

public class FormaterBytes {
    /**
     * 将byte数组转换为以空格分隔的16进制字符串
     *
     * @param b
     *            byte[]
     * @return String
     */
    public String toHexString(byte b[]) {
        StringBuilder result = new StringBuilder();
        int k = 0;
        // Each byte is masked to 0-255 and written as two lowercase hex digits plus a space, so
        // {0x0A, (byte)0xFF} gives "0a ff " with a trailing space.
        for (int i = 0; i < b.length; i++) {
            k = b[i] & 0xff;
            if(k>15){
                result.append(Integer.toHexString(k)+" ");
            }else{
                result.append("0"+Integer.toHexString(k) + " ");
            }
        }
        return result.toString();
    }

    /**
     * 将两个字节按高位、低位拼成一个整数
     *
     * @param b1 高位字节
     * @param b2 低位字节
     * @return 整数值
     */
    public int byteToInt(byte b1,byte b2){

        int k = 0;
        String s1 = "";
        String s2 = "";
        k = b1 & 0xff;
        if(k>15){
            s1 =Integer.toHexString(k);
        }else{
            s1 = "0"+Integer.toHexString(k);
        }
        k = b2 & 0xff;
        if(k>15){
            s2 =Integer.toHexString(k);
        }else{
            s2 = "0"+Integer.toHexString(k);
        }
        // The two padded hex pairs are joined and parsed as one number, e.g. 0x01 and 0x0A give
        // "010a", which is 266.
        return Integer.parseInt(s1+s2, 16);
    }


    /**
     *
     * @param num 目标位数
     * @param str 字符串
     * @return 左侧补零后的GBK字节长度
     */
    public String appendZero(int num,String str){
        String s = "";
        int lengh = 0;
        try {
            lengh = str.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
        }
        s = lengh+"";
        // Zeros are prepended until the text has num digits; "中文" is 4 GBK bytes, so num 3 gives
        // "004", and a length with more digits than num comes back unpadded.
        for (int i = 0, size = s.length(); i < num-size; i++) {
            s = "0"+s;
        }
        return s;
    }


    /**
     *
     * @param num 目标位数
     * @param str 字符串
     * @param len 另外算上再多的字符长度
     * @return 左侧补零后的长度
     */
    public String appendZero(int num,String str,int len){
        String s = "";
        int lengh = 0;
        try {
            // The extra len is added before padding, so "ab" with len 3 and num 4 gives "0005"; if
            // GBK is unsupported the result is an empty string.
            lengh = str.getBytes("GBK").length+len;
            s = lengh+"";
            for (int i = 0, size = s.length(); i < num-size; i++) {
                s = "0"+s;
            }
        } catch (UnsupportedEncodingException e) {
        }
        return s;
    }


    /**
     * 两个字节按高位在前拼成整数
     */
    public int byteToInteger(int b1,int b2){
        // Each argument is masked to its low byte, so (0x12, 0x34) gives 18*256+52 = 4660.
        return (b1&255)*256+(b2&255);
    }

    /**
     * 三个字节按高位在前拼成整数
     */
    public int byteToInteger(int b1,int b2,int b3){
        // Arguments are shifted and OR-ed as given without masking, so each must already be 0-255;
        // (1, 2, 3) gives 0x010203 = 66051.
        return b1<<16|b2<<8|b3;
    }

    /**
     * 四个字节按高位在前拼成整数
     */
    public int byteToInteger(int b1,int b2,int b3,int b4){
        return b1<<24|b2<<16|b3<<8|b4;
    }
}
