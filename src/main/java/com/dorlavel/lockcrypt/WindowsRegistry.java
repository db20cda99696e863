/*
 * Reads, writes and deletes Windows registry values by calling registry methods of the class
 * behind Preferences.userRoot(); the static block finds them by name through reflection. Each
 * public method turns its strings into zero-terminated byte arrays with toCString and passes them,
 * with a key handle, to a private overload that invokes the stored Method on systemRoot.
 * Reflection failures are printed and replaced by a fixed result: an empty array from openKey and
 * readValue, and 5 from writeValue and deleteValue.
 */
package com.dorlavel.lockcrypt;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.prefs.Preferences;

public final class WindowsRegistry
{
    /**
     * userRoot supplies the class searched for the methods; systemRoot is the object each call is
     * invoked on.
     */
    private static final Preferences userRoot = Preferences.userRoot();
    private static final Preferences systemRoot = Preferences.systemRoot();
    /**
     * Each Method field is set once in the static block and stays null if its own lookup, or an
     * earlier one, fails.
     */
    private static Class prefsClass = null;
    private static Method openKeyMethod = null;
    private static Method closeKeyMethod = null;
    private static Method createKeyMethod = null;
    private static Method deleteKeyMethod = null;
    private static Method flushKeyMethod = null;
    private static Method queryValueMethod = null;
    private static Method setValueMethod = null;
    private static Method deleteValueMethod = null;
    private static Method queryInfoMethod = null;
    private static Method enumKeyMethod = null;
    private static Method enumValueMethod = null;

    /**
     * Lookups run in the order written; the first NoSuchMethodException or SecurityException is
     * printed and ends the block, so that method and every later one stay null.
     * setAccessible(true) lifts Java's access check, so methods that are not public can still be
     * invoked.
     */
    static
    {
        prefsClass = userRoot.getClass();
        systemRoot.getClass();
        try
        {
            openKeyMethod = prefsClass.getDeclaredMethod("WindowsRegOpenKey", new Class[]
                {
                    long.class, byte[].class, int.class
                });
            openKeyMethod.setAccessible(true);
            closeKeyMethod = prefsClass.getDeclaredMethod("WindowsRegCloseKey", new Class[]
                {
                    long.class
                });
            closeKeyMethod.setAccessible(true);
            createKeyMethod = prefsClass.getDeclaredMethod("WindowsRegCreateKeyEx", new Class[]
                {
                    long.class, byte[].class
                });
            createKeyMethod.setAccessible(true);
            deleteKeyMethod = prefsClass.getDeclaredMethod("WindowsRegDeleteKey", new Class[]
                {
                    long.class, byte[].class
                });
            deleteKeyMethod.setAccessible(true);
            flushKeyMethod = prefsClass.getDeclaredMethod("WindowsRegFlushKey", new Class[]
                {
                    long.class
                });
            flushKeyMethod.setAccessible(true);
            queryValueMethod = prefsClass.getDeclaredMethod("WindowsRegQueryValueEx", new Class[]
                {
                    long.class, byte[].class
                });
            queryValueMethod.setAccessible(true);
            setValueMethod = prefsClass.getDeclaredMethod("WindowsRegSetValueEx", new Class[]
                {
                    long.class, byte[].class, byte[].class
                });
            setValueMethod.setAccessible(true);
            deleteValueMethod = prefsClass.getDeclaredMethod("WindowsRegDeleteValue", new Class[]
                {
                    long.class, byte[].class
                });
            deleteValueMethod.setAccessible(true);
            queryInfoMethod = prefsClass.getDeclaredMethod("WindowsRegQueryInfoKey", new Class[]
                {
                    long.class
                });
            queryInfoMethod.setAccessible(true);
            enumKeyMethod = prefsClass.getDeclaredMethod("WindowsRegEnumKeyEx", new Class[]
                {
                    long.class, int.class, int.class
                });
            enumKeyMethod.setAccessible(true);
            enumValueMethod = prefsClass.getDeclaredMethod("WindowsRegEnumValue", new Class[]
                {
                    long.class, int.class, int.class
                });
            enumValueMethod.setAccessible(true);
        }
        catch(SecurityException e)
        {
            e.printStackTrace();
        }
        catch(NoSuchMethodException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Boxes the handle as Long and the mode as Integer for invoke; on a reflective failure it
     * prints the trace and returns an empty array, so a caller must check the length before
     * reading an element.
     */
    private static long[] openKey(long hKey, byte rootKey[], int mode)
    {
        try
        {
            return(long[])openKeyMethod.invoke(systemRoot, new Object[]
                {
                    new Long(hKey), rootKey, new Integer(mode)
                });
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(InvocationTargetException e)
        {
            e.printStackTrace();
        }
        return new long[0];
    }

    public static long[] openKey(long hKey, String rootKey, int mode)
    {
        return openKey(hKey, toCString(rootKey), mode);
    }

    /**
     * Returns the raw bytes from the query method without decoding them, or an empty array when
     * the reflective call fails.
     */
    private static byte[]readValue(long hKey, byte valueName[])
    {
        try
        {
            return(byte[])queryValueMethod.invoke(systemRoot, new Object[]
                {
                    new Long(hKey), valueName
                });
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(InvocationTargetException e)
        {
            e.printStackTrace();
        }
        return new byte[0];
    }

    public static byte[] readValue(long hKey, String valueName)
    {
    	return readValue(hKey, toCString(valueName));
    }

    /**
     * Both name and data arrive zero-terminated; the Integer status is unboxed, and any reflective
     * failure gives 5 instead.
     */
    private static int writeValue(long hKey, byte name[], byte valueData[])
    {
        try
        {
            return((Integer)setValueMethod.invoke(systemRoot, new Object[]
                {
                    new Long(hKey), name, valueData
                })).intValue();
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(InvocationTargetException e)
        {
            e.printStackTrace();
        }
        return 5;
    }

    public static int writeValue(long hKey, String valueName, String value)
    {
        return writeValue(hKey, toCString(valueName), toCString(value));
    }

    /**
     * Same pattern as writeValue: the delete method's Integer status, or 5 when the reflective
     * call fails.
     */
    private static int deleteValue(long hKey, byte valueName[])
    {
        try
        {
            return((Integer)deleteValueMethod.invoke(systemRoot, new Object[]
                {
                    new Long(hKey), valueName
                })).intValue();
        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch(InvocationTargetException e)
        {
            e.printStackTrace();
        }
        return 5;
    }

    public static int deleteValue(long hKey, String valueName)
    {
    	return deleteValue(hKey, toCString(valueName));
    }

    /**
     * Copies the low 8 bits of each char into an array one longer than the string and puts 0 in
     * the last slot, so "ab" gives {97, 98, 0} and "" gives {0}. A char above 255 keeps only its
     * low byte, and a null s throws NullPointerException.
     */
    private static byte[]toCString(String s)
    {
        byte[] b = new byte[s.length() + 1];
        for(int i = 0; i < s.length(); i++)
            b[i] = (byte)s.charAt(i);

        b[s.length()] = 0;
        return b;
    }   
}
