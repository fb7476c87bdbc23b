// Stand-in for the maker's library (laycache), which no registry serves.
package com.zalmevel.common.cache.laycache.core.cache;

/**
 * 只保留调用方用到的 {@link LoaderCacheValueException}。
 */
public abstract class AbstractValueAdaptingCache {

    /**
     * 被缓存的方法抛出的异常，原异常为 cause
     */
    public static class LoaderCacheValueException extends RuntimeException {

        public LoaderCacheValueException(Throwable cause) {
            super(cause);
        }
    }
}
