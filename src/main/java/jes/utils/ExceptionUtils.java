/*
 * Finds the innermost cause of a throwable by walking its getCause chain.
 */
package jes.utils;

/**
 * Exception工具类。
 * 
 */
public class ExceptionUtils {
    /**
     * 不能被实例化
     */
    private ExceptionUtils() {
    }
    
    public static Throwable getRootThrowable(Throwable e){
    	Throwable root = null;
    	Throwable rootLoop = e.getCause();
    	while(rootLoop!=null){
    		root = rootLoop;
    		rootLoop = root.getCause();
    	}
    	// With no cause at all, the given throwable itself is returned.
    	if(root==null) return e;
    	return root;
    }
}
