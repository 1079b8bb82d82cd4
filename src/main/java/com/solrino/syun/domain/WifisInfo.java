package com.solrino.syun.domain;

import java.io.Serializable;

/**
 * 设备报上来的一个Wifi：s 名称(URL编码)，a 加密方式(0为开放)，e，v 信号强度0-100；按信号从强到弱排序
 */
public class WifisInfo implements Serializable, Comparable<WifisInfo> {
	private String s;
	private int a;
	private int e;
	private int v;

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public int getA() {
		return a;
	}

	public int getE() {
		return e;
	}

	public int getV() {
		return v;
	}

	@Override
	public int compareTo(WifisInfo another) {
		return another.v - v;
	}
}
