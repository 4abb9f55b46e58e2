/*
 * Wraps a Map in a Serializable holder; serialization succeeds only if the map and its entries are
 * serializable.
 */
package com.dormelix.sangye.view;

import java.io.Serializable;
import java.util.Map;

public class SerializableMap<T,E> implements Serializable {
	private Map<T,E> map;

    public SerializableMap(){}
	
	public SerializableMap(Map<T,E> map){
		this.map=map;
	}

	public Map<T,E> getMap() {
		return map;
	}

	public void setMap(Map<T,E> map) {
		this.map = map;
	}
}
