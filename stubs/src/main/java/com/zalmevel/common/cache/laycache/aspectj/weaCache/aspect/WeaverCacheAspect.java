// Stand-in for the maker's library (laycache), which no registry serves.
package com.zalmevel.common.cache.laycache.aspectj.weaCache.aspect;

import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCache;
import com.zalmevel.common.cache.laycache.core.cache.AbstractValueAdaptingCache;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.context.expression.MethodBasedEvaluationContext;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.stereotype.Component;

/**
 * {@link WeaverCache} 的内存实现：值保存 expireTime 秒，命中时不调用方法；
 * 方法抛出的异常包装为 {@link AbstractValueAdaptingCache.LoaderCacheValueException}。
 */
@Aspect
@Component
public class WeaverCacheAspect {

    private final Map<String, CacheValue> cache = new ConcurrentHashMap<>();
    private final ExpressionParser parser = new SpelExpressionParser();
    private final ParameterNameDiscoverer nameDiscoverer = new DefaultParameterNameDiscoverer();

    @Around("@annotation(weaverCache)")
    public Object around(ProceedingJoinPoint joinPoint, WeaverCache weaverCache) throws Throwable {
        Method method = ((MethodSignature) joinPoint.getSignature()).getMethod();
        MethodBasedEvaluationContext context =
                new MethodBasedEvaluationContext(null, method, joinPoint.getArgs(), nameDiscoverer);
        Object index = parser.parseExpression(weaverCache.index()).getValue(context);
        String key = weaverCache.cacheModule() + ":" + weaverCache.cacheKey() + ":" + index;

        long now = System.currentTimeMillis();
        CacheValue cached = cache.get(key);
        if (cached != null && cached.expireAt > now) {
            return cached.value;
        }
        Object value;
        try {
            value = joinPoint.proceed();
        } catch (Exception e) {
            throw new AbstractValueAdaptingCache.LoaderCacheValueException(e);
        }
        cache.values().removeIf(v -> v.expireAt <= now);
        cache.put(key, new CacheValue(value, now + weaverCache.expireTime() * 1000L));
        return value;
    }

    private static class CacheValue {
        private final Object value;
        private final long expireAt;

        CacheValue(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }
}
