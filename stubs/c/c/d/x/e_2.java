// Stand-in for the remote config service's task that applies its settings.
package c.c.d.x;

import java.util.concurrent.Callable;

public class e_2 implements Callable<Void> {
    public final g config;
    public final l settings;

    public e_2(g config, l settings) {
        this.config = config;
        this.settings = settings;
    }

    @Override
    public Void call() {
        config.settings = settings;
        return null;
    }
}
