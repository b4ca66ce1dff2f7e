package business.voice.controller.voicecontrol.model;

/**
 * Immutable record of six values kept for a chapter load that waits on a json file download.
 */
public class DownloadRecorder<A, B, C, D, E, F> {

    private final A a;
    private final B b;
    private final C c;
    private final D d;
    private final E e;
    private final F f;

    public DownloadRecorder(A a, B b, C c, D d, E e, F f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }

    public A getA() {
        return a;
    }

    public B getB() {
        return b;
    }

    public C getC() {
        return c;
    }

    public D getD() {
        return d;
    }

    public E getE() {
        return e;
    }

    public F getF() {
        return f;
    }
}
