/*
 * Stores language keys with their values and, outside static mode, builds a nested map of their
 * dot-separated parts. Adding "a.b.c" gives treeMap {a: {b: {c: null}}}: branches are maps and
 * leaves map to null.
 */
package org.tortador.parser.multilingual;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LangKeyMap {
	
	private Map keyValueMap = new HashMap();	
	private Map treeMap;
	/**
	 * The mode is read once per instance; in static mode, treeMap stays null.
	 */
	private boolean isStatic = LanguageManager.isStaticMode();

	public LangKeyMap() {
		if(!isStatic) {
			treeMap = new HashMap();
		
		}
	}
	
	public void addLangKey(String langKey, String keyValue){
		keyValueMap.put(langKey, keyValue);		
		if(!isStatic) {
			String[]  langKeyTokens = langKey.split("[.]");
			int length = langKeyTokens.length -1;
			int i=0;
	
			Map currentMap = treeMap;
	
			while(i<length) {
				if(currentMap.get(langKeyTokens[i]) == null) {
					currentMap.put(langKeyTokens[i], new HashMap());
				}
				// Walks down, creating missing branch maps, so keys sharing a prefix share
				// branches.
				currentMap = (Map) currentMap.get(langKeyTokens[i++]);			
			}
			currentMap.put(langKeyTokens[i], null);
		}
	}
	
	public Iterator keyIterator(){
		return keyValueMap.keySet().iterator();
	}
	
	public String getLangKeyValue(String langKey){
		return (String) keyValueMap.get(langKey);
	}	
	
	public Map getTreeMap(){
		return treeMap;
	}

}
