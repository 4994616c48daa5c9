package logging;

/**
 * The text of an error report about a video (name and id may be null).
 */
public class ErrorMessageBuilder {

    public static String build(String name, String id, String error) {
        StringBuilder text = new StringBuilder();
        if (name != null) text.append("视频：").append(name).append(' ');
        if (id != null) text.append("id：").append(id).append(' ');
        return text.append("错误：").append(error).toString();
    }

    public static String buildMessage(String name, String id, String error) {
        return build(name, id, error);
    }
}
