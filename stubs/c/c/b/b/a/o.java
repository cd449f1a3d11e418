// Stand-in for the ad service's load error: no ad fills here.
package c.c.b.b.a;

public class o {
    public static final int ERROR_CODE_NO_FILL = 3;
}
