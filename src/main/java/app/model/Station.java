package app.model;

/**
 * A station picked from the suggestions or rebuilt from a stored route.
 */
public class Station {
    /**
     * Public fields with no checks; id stays 0 and strings null until assigned.
     */
    public int id;
    public String code;
    public String name;
}
