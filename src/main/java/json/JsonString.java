package json;

import app.text.Replacement;
import app.text.Replacer;

public class JsonString extends JsonScalar
{
    private static final Replacer ESCAPES = new Replacer(new Replacement("\\", "\\\\"),
            new Replacement("\"", "\\\""),
            new Replacement("/", "\\/"),
            new Replacement("\0", "\\u0000"),
            new Replacement("\u0001", "\\u0001"),
            new Replacement("\u0002", "\\u0002"),
            new Replacement("\u0003", "\\u0003"),
            new Replacement("\u0004", "\\u0004"),
            new Replacement("\u0005", "\\u0005"),
            new Replacement("\u0006", "\\u0006"),
            new Replacement("\u0007", "\\u0007"),
            new Replacement("\b", "\\b"),
            new Replacement("\t", "\\t"),
            new Replacement("\n", "\\n"),
            new Replacement("\u000b", "\\u000b"),
            new Replacement("\f", "\\f"),
            new Replacement("\r", "\\r"),
            new Replacement("\u000e", "\\u000e"),
            new Replacement("\u000f", "\\u000f"),
            new Replacement("\u0010", "\\u0010"),
            new Replacement("\u0011", "\\u0011"),
            new Replacement("\u0012", "\\u0012"),
            new Replacement("\u0013", "\\u0013"),
            new Replacement("\u0014", "\\u0014"),
            new Replacement("\u0015", "\\u0015"),
            new Replacement("\u0016", "\\u0016"),
            new Replacement("\u0017", "\\u0017"),
            new Replacement("\u0018", "\\u0018"),
            new Replacement("\u0019", "\\u0019"),
            new Replacement("\u001a", "\\u001a"),
            new Replacement("\u001b", "\\u001b"),
            new Replacement("\u001c", "\\u001c"),
            new Replacement("\u001d", "\\u001d"),
            new Replacement("\u001e", "\\u001e"),
            new Replacement("\u001f", "\\u001f")
    );

    public JsonString(String value)
    {
        super(value);
    }

    JsonNumber toNumber() throws JsonException
    {
        try
        {
            return (this.value == null) ? new JsonNumber(null) : new JsonNumber(Double.parseDouble((String) this.value));
        } catch (NumberFormatException e)
        {
            throw new JsonException(this.toString() + " is not a valid number");
        }
    }

    @Override
    public String toString()
    {
        return (this.value == null) ? "null" : "\"" + escape((String) this.value) + "\"";
    }

    static String escape(String value)
    {
        return ESCAPES.applyReplacements(value);
    }

    static JsonString parse(JsonReader reader) throws JsonParseException
    {
        Character ch = reader.nextChar(true);

        if (ch == null)
            throw new JsonParseException("JSONString", reader);

        if (ch != '"')
            throw new JsonParseException("JSONString", reader);

        StringBuilder sb = new StringBuilder();

        while (true)
        {
            ch = reader.nextChar(false);

            if (ch == null)
                throw new JsonParseException("JSONString", reader);

            if (ch == '"')
                break;

            if (ch == '\\')
            {
                ch = reader.nextChar(false);

                if (ch == null)
                    throw new JsonParseException("JSONString", reader);

                switch (ch)
                {
                    case '/':
                        sb.append('/');
                        break;

                    case '"':
                        sb.append('"');
                        break;

                    case '\\':
                        sb.append('\\');
                        break;

                    case 'b':
                        sb.append('\b');
                        break;

                    case 'f':
                        sb.append('\f');
                        break;

                    case 'n':
                        sb.append('\n');
                        break;

                    case 'r':
                        sb.append('\r');
                        break;

                    case 't':
                        sb.append('\t');
                        break;

                    case 'u':
                        int n = 0;

                        for (int i = 0; i < 4; i++)
                        {
                            ch = reader.nextChar(false);

                            if (ch == null)
                                throw new JsonParseException("JSONString", reader);

                            switch (ch)
                            {
                                case '0':
                                    n <<= 4;
                                    break;

                                case '1':
                                    n = (n << 4) + 1;
                                    break;

                                case '2':
                                    n = (n << 4) + 2;
                                    break;

                                case '3':
                                    n = (n << 4) + 3;
                                    break;

                                case '4':
                                    n = (n << 4) + 4;
                                    break;

                                case '5':
                                    n = (n << 4) + 5;
                                    break;

                                case '6':
                                    n = (n << 4) + 6;
                                    break;

                                case '7':
                                    n = (n << 4) + 7;
                                    break;

                                case '8':
                                    n = (n << 4) + 8;
                                    break;

                                case '9':
                                    n = (n << 4) + 9;
                                    break;

                                case 'A':
                                case 'a':
                                    n = (n << 4) + 10;
                                    break;

                                case 'B':
                                case 'b':
                                    n = (n << 4) + 11;
                                    break;

                                case 'C':
                                case 'c':
                                    n = (n << 4) + 12;
                                    break;

                                case 'D':
                                case 'd':
                                    n = (n << 4) + 13;
                                    break;

                                case 'E':
                                case 'e':
                                    n = (n << 4) + 14;
                                    break;

                                case 'F':
                                case 'f':
                                    n = (n << 4) + 15;
                                    break;

                                default:
                                    throw new JsonParseException("JSONString", reader);
                            }
                        }

                        char c = (char) n;
                        sb.append(c);
                        break;

                    default:
                        throw new JsonParseException("JSONString", reader);
                }
            } else
            {
                if (ch == '\b' || ch == '\f' || ch == '\n' || ch == '\r' || ch == '\t')
                    throw new JsonParseException("JSONString", reader);

                sb.append(ch);
            }
        }

        return new JsonString(sb.toString());
    }
}
