// Stand-in for the remote config service's settings and their builder.
package c.c.d.x;

public class l {
    public final long fetchTimeoutSeconds;
    public final long minimumFetchIntervalSeconds;

    public l(b_2 builder) {
        fetchTimeoutSeconds = builder.a;
        minimumFetchIntervalSeconds = builder.minimumFetchIntervalSeconds;
    }

    public static class b_2 {
        public long a = 60L;
        public long minimumFetchIntervalSeconds = 43200L;

        public b_2 b(long seconds) {
            minimumFetchIntervalSeconds = seconds;
            return this;
        }

        public l a() {
            return new l(this);
        }
    }
}
