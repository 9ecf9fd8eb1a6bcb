package io.toro.martini.database;

/**
 * A database connection defined in the platform.
 */
public interface Database {

    enum Status {
        STARTED,
        STOPPED
    }

    interface Builder<B extends Builder<B, D>, D extends Database> {

        B name(String name);

        B autoStart(boolean autoStart);

        B status(Status status);

    }

}
