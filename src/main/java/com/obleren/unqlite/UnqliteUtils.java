/*
 * Converts objects to strings and back through one shared FST configuration, so both stores can
 * hand binary serialized data to native code as strings.
 */
package com.obleren.unqlite;

import java.nio.charset.Charset;

import org.nustaq.serialization.FSTConfiguration;

public final class UnqliteUtils
{
    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");
    private static FSTConfiguration conf = FSTConfiguration.createDefaultConfiguration();

    /**
     * Object序列化为String<br>
     * 支持java任意可序列化对象<br>
     *
     * @return String or null
     */
    public static String objectToString(Object object)
    {
        String str = null;
        if (object != null)
        {
            try
            {
                // ISO-8859-1 maps each byte 0-255 to the char with the same code, so the bytes
                // round-trip exactly: byte 0xE9 becomes U+00E9 and encodes back to 0xE9. Any
                // exception is swallowed and null returned.
                str = new String(conf.asByteArray(object), ISO_8859_1);
            }
            catch (Exception e)
            {
            }
        }
        return str;
    }

    /**
     * 把ISO-8859-1的字符串反序列化为Object<br>
     * 支持java任意可序列化对象<br>
     *
     * @return Object or null
     */
    public static Object stringToObject(String str)
    {
        Object object = null;
        if (str != null)
        {
            try
            {
                // Must use the same charset as objectToString; a string built another way may not
                // decode, and any exception yields null.
                object = conf.asObject(str.getBytes(ISO_8859_1));
            }
            catch (Exception e)
            {
            }
        }
        return object;
    }

}
