/*
 * Contract for a cache loader: init binds it to a region, and getNotFoundValue supplies values for
 * misses.
 */
package jes.tools;

public interface CacheProvider<T> {
    
    void init(String region);
    
    /**
     * 若获取不到，是否要从数据库加载并缓存，若不需要从数据直接返回null即可
     * 
     * @param key
     * @return
     */
    T getNotFoundValue(String key);

}
