/*
 * Mutable volume level holder that does not implement IEvent; the level is stored with no range
 * check.
 */
package com.solrino.syun.event;

public class VolumeEnvent {
	private int VolumeLevel = 0;
	public VolumeEnvent(int volumeLevel)
	{
		this.VolumeLevel = volumeLevel;
	}
	public int getVolumeLevel() {
		return VolumeLevel;
	}
	public void setVolumeLevel(int volumeLevel) {
		VolumeLevel = volumeLevel;
	}

}
