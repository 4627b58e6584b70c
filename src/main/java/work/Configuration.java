package work;

import java.time.Clock;

public final class Configuration {
    /** Stamps the time at which work is handed to the schedulers. */
    public final Clock clock;

    public Configuration(Clock clock) {
        this.clock = clock;
    }
}
