/*
 * Wraps a packet byte buffer with its valid length; the array is kept by reference, not copied,
 * and only the buffer has a getter.
 */
package com.solrino.syun.event;

public class AudioStreamEvent {
    
    private byte[] streamPacket;
    
    private int iPacketSize;
    
    public AudioStreamEvent(byte[] data, int datalen)
    {
        streamPacket = data;
        iPacketSize = datalen;
    }
    
    public byte[] getStreamPacket()
    {
        return streamPacket;
    }
}
