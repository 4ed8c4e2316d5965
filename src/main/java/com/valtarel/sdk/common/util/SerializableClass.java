/*
 * Wraps a string-keyed map of objects in a Serializable holder; serializing it works only if every
 * stored value is serializable.
 */
package com.valtarel.sdk.common.util;

import java.io.Serializable;
import java.util.HashMap;

class SerializableClass implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	public HashMap<String, Object> mResData = new HashMap<String, Object>();
	
	public SerializableClass(HashMap<String, Object> mData)
	{
		// Stores the caller's map itself, not a copy, replacing the initial empty map, so changes
		// made through either reference show in both.
		mResData = mData;
	}
}
