package database;

/** What a database open helper is configured with: the database's name. */
public final class OpenHelperConfig {
    public final String name;

    public OpenHelperConfig(String name) {
        this.name = name;
    }
}
