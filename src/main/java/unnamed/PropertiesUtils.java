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
            properties = null;
        }

        return properties;
    }
}
