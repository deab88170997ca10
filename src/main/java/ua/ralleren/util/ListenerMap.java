/*
 * Registry of ActionListeners by name, backed by its own HashMap or by a map passed in, which is
 * used directly without copying, so changes made through either show in both.
 */
package ua.ralleren.util;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

public class ListenerMap {
	
	private Map<String, ActionListener> actions;
	
	public ListenerMap(){
		this.actions = new HashMap<String, ActionListener>();
	}
	
	public ListenerMap(Map<String, ActionListener> actions){
		this.actions = actions;
	}
	
	public ActionListener getListener(String name){
		return this.actions.get(name);
	}
	
	public ActionListener addListener(String key, ActionListener value){
		// A duplicate key replaces the old listener, which is returned, or null if there was none.
		return this.actions.put(key, value);
	}
	
	public void addListenerMap(ListenerMap m){
		this.actions.putAll(m.getListenerMap());
	}
	
	public Map<String, ActionListener> getListenerMap(){
		return this.actions;
	}
	
	public void runAction(String s){
		// The listener receives a null event; an unknown name throws NullPointerException.
		this.actions.get(s).actionPerformed(null);
	}
	
}
