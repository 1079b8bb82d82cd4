/*
 * Generic event carrying a string tag, an integer code and an optional payload of type T; the
 * payload stays null when the two-argument constructor is used.
 */
package com.solrino.syun.event;

/**
 * 通用事件,具体类型(CLASS<T>中的T)就视业务情况而定
 */
public class CommonEvent<T> implements IEvent {
    public String id = null; //可以用来保存一个ID或name，以便记录该事件的编号或标签 
	public int code;//事件的编号
	public T t = null;//该事件上带有的其他参数
	
	public CommonEvent(String id, int code) {
		this.id = id;
		this.code = code;
	}
	public CommonEvent(String id, int code, T t) {
		this.id = id;
		this.code = code;
		this.t = t;
	}
}
