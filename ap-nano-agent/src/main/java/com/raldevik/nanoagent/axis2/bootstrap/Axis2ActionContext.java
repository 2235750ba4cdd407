package com.raldevik.nanoagent.axis2.bootstrap;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-thread map holding the async and JAX-WS marks. clearTL drops the whole map, so values do not
 * carry over to later work on the same thread.
 */
public class Axis2ActionContext
{
	private static ThreadLocal contextTL = new ThreadLocal();
	private static String ASYNC_MARK = "ASYNC_MARK";
	private static String JAXWS_MARK = "JAXWS_MARK";

	public static void setAsyncMark(Object msgCtx)
	{
		Object mapObj = contextTL.get();
		Map map;
		if(mapObj==null) {
			map = new HashMap();
			contextTL.set(map);
		}
		else {
			map = (HashMap)mapObj;
		}
		map.put(ASYNC_MARK, msgCtx);
	}

	public static Object getAsyncMark()
	{
		Object mapObj = contextTL.get();
		if(mapObj==null) return null;
		Map map = (HashMap)mapObj;
		return map.get(ASYNC_MARK);
	}

	public static void clearAsyncMark()
	{
		Object mapObj = contextTL.get();
		if(mapObj==null) return;
		Map map = (HashMap)mapObj;
		map.remove(ASYNC_MARK);
	}

	public static void setJaxwsMark(Boolean mark)
	{
		Object mapObj = contextTL.get();
		Map map;
		if(mapObj==null) {
			map = new HashMap();
			contextTL.set(map);
		}
		else {
			map = (HashMap)mapObj;
		}
		map.put(JAXWS_MARK, mark);
	}

	public static Boolean getJaxwsMark()
	{
		Object mapObj = contextTL.get();
		// Returns false rather than null when no mark is set, or when it was set to null.
		if(mapObj==null) return false;
		Map map = (HashMap)mapObj;
		Object result = map.get(JAXWS_MARK);
		if(result==null) return false;
		return (Boolean)result;
	}

	public static void clearJaxwsMark()
	{
		Object mapObj = contextTL.get();
		if(mapObj==null) return;
		Map map = (HashMap)mapObj;
		map.remove(JAXWS_MARK);
	}

	public static void clearTL()
	{
		contextTL.remove();
	}
}
