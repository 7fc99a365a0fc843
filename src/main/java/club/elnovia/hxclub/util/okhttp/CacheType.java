package club.elnovia.hxclub.util.okhttp;

/**
 * 缓存策略的种类:
 * 只从网络获取
 * 只从缓存获取
 * 先从缓存获取没有就去网络获取
 * 先从网络获取如果没有就去缓存中获取
 */
public class CacheType {

    /**
     * 只从网络获取
     */
    public static final int ONLY_NETWORK=0;

    /**
     * 只从缓存获取
     */
    public static final int ONLY_CACHED=1;

    /**
     * 先从缓存获取.没有则从网络获取
     */
    public static final int CACHED_ELSE_NETWORK=2;

    /**
     * 先从网络获取,没有则从缓存中获取
     */
    public static final int NETWORK_ELSE_CACHED=3;
}
