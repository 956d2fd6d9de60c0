/*
 * A character cursor over a JSON string with a one-character pushback; parsers peek by reading a
 * character and then calling pushBack so the next nextChar returns it again.
 */
package json;

class JsonReader
{
    private final String input;
    private int position;
    private Character current;
    private boolean pushedBack;

    public JsonReader(String input)
    {
        this.input = input;
        this.position = 0;
        this.current = null;
    }

    /**
     * Returns null at end of input; when skipWhitespace is true, spaces, tabs, CR and LF are
     * consumed first.
     */
    public Character nextChar(boolean skipWhitespace)
    {
        // The pushed-back character is returned unchanged whatever skipWhitespace is, and pushing
        // back twice still yields it only once.
        if (this.pushedBack)
        {
            this.pushedBack = false;
            return this.current;
        }

        if (!skipWhitespace)
        {
            if (this.position == input.length())
            {
                this.current = null;
                return this.current;
            }

            this.current = this.input.charAt(this.position++);
            return this.current;
        } else
        {
            do
            {
                if (this.position == input.length())
                {
                    this.current = null;
                    return this.current;
                }
                this.current = this.input.charAt(this.position++);
            } while (this.current == ' ' || this.current == '\t' || this.current == '\r' || current == '\n');
            return this.current;
        }
    }

    public void pushBack()
    {
        this.pushedBack = true;
    }

    public String getInput()
    {
        return input;
    }

    /**
     * Counts consumed characters, so it sits one past the current character; pushBack does not
     * move it back.
     */
    public int getPosition()
    {
        return position;
    }
}
