/*
 * Small text helpers: tests for null or empty strings, conversion of any object to text,
 * flattening a map into "key=value" strings, and joining an iterator's items with a separator
 * character.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StringUtils
{
    /**
     * 是否为空
     *
     * @param text 文本
     * @return boolean
     */
    public static boolean isEmpty(String text)
    {
        // A whitespace-only string counts as non-empty.
        return (text == null || text.length() <= 0);
    }

    /**
     * 转成文本
     *
     * @param value 值
     * @return 文本
     */
    public static String toText(Object value)
    {
        // Null becomes "", not null. Boxed primitives are formatted through their primitive value,
        // so Integer 5 gives "5" and Double 1.0 gives "1.0". Any other object uses its own
        // toString.
        return (value != null ? (value instanceof String ? ((String)value).toString() : (value instanceof Integer ? "" + ((Integer)value).intValue()
                                                                                                                : (value instanceof Long ? "" + ((Long)value).longValue() : (value instanceof Double ? "" + ((Double)value).doubleValue()
                                                                                                                                                                                     : (value instanceof Float ? "" + ((Float)value).floatValue()
                                                                                                                                                                                                               : (value instanceof Short ? "" + ((Short)value).shortValue()
                                                                                                                                                                                                                                         : (value instanceof Byte ? "" + ((Byte)value).byteValue()
                                                                                                                                                                                                                                                                  : (value instanceof Boolean ? ((Boolean)value).toString()
                                                                                                                                                                                                                                                                                              : (value instanceof Character ? ((Character)value).toString() : value.toString()))))))))) : "");
    }

    /**
     * 转成key/value数组
     *
     * @param pMaps 源map
     * @return 数据
     */
    public static String[] toKeyValueArray(Map<String, String> pMaps)
    {
        // Pairs follow the map's key iteration order, and entries with a null value are skipped.
        // For example, {a="1", b=null} gives ["a=1"]. The result is null for a null map or when no
        // pair remains, never an empty array.
        if (pMaps != null)
        {
            List<String> lStrings = new LinkedList<String>();

            for (Object o : pMaps.keySet())
            {
                String lValue = pMaps.get(o);
                String lKey = StringUtils.toText(o);

                if (lValue != null && lKey != null)
                {
                    lStrings.add(lKey + "=" + lValue);
                }
            }

            if (lStrings.size() > 0)
            {
                String[] ss = new String[lStrings.size()];

                for (int i = 0; i < lStrings.size(); i++)
                {
                    ss[i] = lStrings.get(i);
                }

                return ss;
            }
        }

        return null;
    }

    public static boolean isNotEmpty(String text)
    {
        return !isEmpty(text);
    }

    /**
     * The separator goes only between items, so x, y, z with ',' gives "x,y,z", and an empty
     * iterator gives "".
     */
    public static String join(Iterator<String> parts, char separator)
    {
        StringBuilder sb = new StringBuilder();
        while (parts.hasNext())
        {
            sb.append(parts.next());
            if (parts.hasNext())
            {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
