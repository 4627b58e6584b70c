package database;

import workmanager.plugin.WorkQueryFunction;

/** Hosts the open-helper factory, which this build does not support. */
public final class ConfigHost {
    public final WorkQueryFunction factory;

    public ConfigHost() {
        this.factory = new WorkQueryFunction(this);
    }
}
