/*
 * A Runnable that stores strings at construction and forwards them to run(String...); the no-arg
 * constructor passes null.
 */
package app.net;

public abstract class ArgsRunnable implements Runnable {

    public abstract void run(String... args);

    private String[] args;

    public ArgsRunnable() {
    }

    public ArgsRunnable(String... args) {
        this.args = args;
    }

    @Override
    public void run() {
        run(args);
    }
}
