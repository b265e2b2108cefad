/*
 * Converts between String maps and Properties and merges two Properties objects. Map entries with
 * a null key or value are skipped.
 */
package unnamed;

import java.util.Map;
import java.util.Properties;

public class PropertiesUtils
{
    /**
     * 转成properties
     *
     * @param pMaps 源map
     * @return properties
     */
    public static Properties toProperties(Map<String, String> pMaps)
    {
        Properties properties;

        if (pMaps != null)
        {
            properties = new Properties();

            for (Object o : pMaps.keySet())
            {
                String lValue = pMaps.get(o);
                String lKey = StringUtils.toText(o);

                if (lValue != null && lKey != null)
                {
                    properties.setProperty(lKey, lValue);
                }
            }
        }
        else
        {
            // A null map gives null here, whereas mergeProperties always returns an object.
            properties = null;
        }

        return properties;
    }

    /**
     * 转成key/value数组
     */
    public static String[] toKvs(Properties pProperties)
    {
        if (pProperties == null)
        {
            return null;
        }
        Map<String, String> lMap = new java.util.HashMap<String, String>();
        for (String lKey : pProperties.stringPropertyNames())
        {
            lMap.put(lKey, pProperties.getProperty(lKey));
        }
        // Returns null, not an empty array, when there are no properties.
        return StringUtils.toKeyValueArray(lMap);
    }

    /**
     * 合并properties，前者优先
     */
    public static Properties mergeProperties(Properties pFirst, Properties pSecond)
    {
        Properties properties = new Properties();
        // The second set is copied first, so the first overwrites shared keys. For example, first
        // {a=1} and second {a=2, b=3} give {a=1, b=3}.
        if (pSecond != null)
        {
            properties.putAll(pSecond);
        }
        if (pFirst != null)
        {
            properties.putAll(pFirst);
        }
        return properties;
    }
}
