package com.dorlavel.lockcrypt;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.prefs.Preferences;

public final class WindowsRegistry
{
    private static final Preferences userRoot = Preferences.userRoot();
    private static final Preferences systemRoot = Preferences.systemRoot();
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

    static
    {
        prefsClass = userRoot.getClass();
        systemRoot.getClass();
        try
        {
            openKeyMethod = prefsClass.getDeclaredMethod("WindowsRegOpenKey", new Class[]
                {
                    int.class, byte[].class, int.class
                });
            openKeyMethod.setAccessible(true);
            closeKeyMethod = prefsClass.getDeclaredMethod("WindowsRegCloseKey", new Class[]
                {
                    int.class
                });
            closeKeyMethod.setAccessible(true);
            createKeyMethod = prefsClass.getDeclaredMethod("WindowsRegCreateKeyEx", new Class[]
                {
                    int.class, byte[].class
                });
            createKeyMethod.setAccessible(true);
            deleteKeyMethod = prefsClass.getDeclaredMethod("WindowsRegDeleteKey", new Class[]
                {
                    int.class, byte[].class
                });
            deleteKeyMethod.setAccessible(true);
            flushKeyMethod = prefsClass.getDeclaredMethod("WindowsRegFlushKey", new Class[]
                {
                    int.class
                });
            flushKeyMethod.setAccessible(true);
            queryValueMethod = prefsClass.getDeclaredMethod("WindowsRegQueryValueEx", new Class[]
                {
                    int.class, byte[].class
                });
            queryValueMethod.setAccessible(true);
            setValueMethod = prefsClass.getDeclaredMethod("WindowsRegSetValueEx", new Class[]
                {
                    int.class, byte[].class, byte[].class
                });
            setValueMethod.setAccessible(true);
            deleteValueMethod = prefsClass.getDeclaredMethod("WindowsRegDeleteValue", new Class[]
                {
                    int.class, byte[].class
                });
            deleteValueMethod.setAccessible(true);
            queryInfoMethod = prefsClass.getDeclaredMethod("WindowsRegQueryInfoKey", new Class[]
                {
                    int.class
                });
            queryInfoMethod.setAccessible(true);
            enumKeyMethod = prefsClass.getDeclaredMethod("WindowsRegEnumKeyEx", new Class[]
                {
                    int.class, int.class, int.class
                });
            enumKeyMethod.setAccessible(true);
            enumValueMethod = prefsClass.getDeclaredMethod("WindowsRegEnumValue", new Class[]
                {
                    int.class, int.class, int.class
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

    private static int[] openKey(int hKey, byte rootKey[], int mode)
    {
        try
        {
            return(int[])(int[])openKeyMethod.invoke(systemRoot, new Object[]
                {
                    new Integer(hKey), rootKey, new Integer(mode)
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
        return new int[0];
    }

    public static int[] openKey(int hKey, String rootKey, int mode)
    {
        return openKey(hKey, toCString(rootKey), mode);
    }

    private static byte[]readValue(int hKey, byte valueName[])
    {
        try
        {
            return(byte[])(byte[])queryValueMethod.invoke(systemRoot, new Object[]
                {
                    new Integer(hKey), valueName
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

    public static byte[] readValue(int hKey, String valueName)
    {
    	return readValue(hKey, toCString(valueName));
    }

    private static int writeValue(int hKey, byte name[], byte valueData[])
    {
        try
        {
            return((Integer)setValueMethod.invoke(systemRoot, new Object[]
                {
                    new Integer(hKey), name, valueData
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

    public static int writeValue(int hKey, String valueName, String value)
    {
        return writeValue(hKey, toCString(valueName), toCString(value));
    }

    private static int deleteValue(int hKey, byte valueName[])
    {
        try
        {
            return((Integer)deleteValueMethod.invoke(systemRoot, new Object[]
                {
                    new Integer(hKey), valueName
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

    public static int deleteValue(int hKey, String value)
    {
    	return deleteValue(hKey, toCString(value));
    }

    private static byte[]toCString(String s)
    {
        byte[] b = new byte[s.length() + 1];
        for(int i = 0; i < s.length(); i++)
            b[i] = (byte)s.charAt(i);

        b[s.length()] = 0;
        return b;
    }   
}
