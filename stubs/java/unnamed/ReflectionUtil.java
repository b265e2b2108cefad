package unnamed;

/** Stand-in for the usertrack SDK's reflection helper (outside code that can't be had). */
public class ReflectionUtil {

    public static Object invokeStaticMethod(String className, String methodName, Object[] args, Class<?>[] paramTypes) {
        try {
            return Class.forName(className).getMethod(methodName, paramTypes).invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }
}
