package com.cydator.text;

/** 字符串拼接工具：TextBuilder.of("a").append(b).toString()。 */
public final class TextBuilder {

    private final StringBuilder text;

    private TextBuilder(String start) {
        text = new StringBuilder().append(start);
    }

    public static TextBuilder of(String start) {
        return new TextBuilder(start);
    }

    public static TextBuilder start(String start) {
        return new TextBuilder(start);
    }

    /** The prefix followed by the value: format("x", 2) gives "x2". */
    public static String format(String prefix, Object value) {
        return new TextBuilder(prefix).append(value).toString();
    }

    /** Appends like StringBuilder, so null appends "null". */
    public TextBuilder append(Object value) {
        text.append(value);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
