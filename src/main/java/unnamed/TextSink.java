/*
 * Seven int-returning methods: three append overloads and four queries.
 */
package unnamed;

public interface TextSink
{
    int length();

    int reset();

    int position();

    int capacity();

    int append(String s);

    int append(char[] ac, int offset, int length);

    int append(char c);
}
