// Stand-in for the maker's library (laycache), which no registry serves.
package com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法结果缓存。key = cacheModule + cacheKey + index（方法参数上的 SpEL 表达式的值）。
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface WeaverCache {

    String cacheModule();

    String cacheKey();

    /**
     * SpEL over the method's arguments by name, e.g. {@code #dto.sqlMD5}
     */
    String index();

    String depict() default "";

    /**
     * 过期时间（秒）
     */
    int expireTime();
}
