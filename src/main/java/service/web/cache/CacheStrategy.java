package service.web.cache;

/**
 * How the cache answers a request.
 */
public class CacheStrategy {

    /**
     * Answer from the disk cache when the resource is stored there, else fetch it and store it when
     * it may be cached.
     */
    public static final int CACHE = 1;

    public final int strategy;

    public CacheStrategy(int strategy) {
        this.strategy = strategy;
    }
}
