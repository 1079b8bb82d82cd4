/*
 * Exchanges commands with a device over UDP broadcast on port 36500. The send methods build
 * packets and broadcast them. run listens on the same port on its own thread and turns replies
 * into APConEvent posts on EventBus. Text commands are comma-terminated key=value fields, encoded
 * with StringCodecUtil.Encodec and placed after an 8-byte header. Replies are recognised by their
 * first two bytes, decoded with hDecodeStr from offset 4, and classified by keyword: 1 is a wifi
 * scan list, 3 is a wifi-set result, and 2 is a device uuid. stopUDPClient ends the listener by
 * closing the receiving socket.
 */
package com.solrino.syun.video;

import android.content.Context;
import android.util.Log;

import com.solrino.syun.event.APConEvent;
import com.solrino.syun.utils.StringCodecUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 说明：采用UDP的方式将命令发布到设备
 */

public class UdpBroast implements Runnable{
    /**
     * This socket is used for sending. getWifiList replaces it on every call, and run closes
     * whichever socket is current when it exits.
     */
    private DatagramSocket socket = null;
    /**
     * The socket is volatile because stopUDPClient closes it from another thread while run is
     * blocked in receive.
     */
    private volatile DatagramSocket server = null;
    private volatile boolean isInit = true;
    private int iPort = 36500;
    private Context context;
    private DatagramPacket sendPacket = null;
    private String strDevUUid = "";
    public UdpBroast(Context _context, String devuuid){

        context=_context;
        try {
            socket = new DatagramSocket();
            // Broadcast must be enabled before sending to the broadcast address is permitted.
            socket.setBroadcast(true);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        strDevUUid = devuuid;
        Log.i("UDxP", "strDevUUid::::"+strDevUUid);
    }

    public void sendConnectPacket(String devuuid) throws IOException{
        Log.i("UDP", "UdpBroast--sendConnectPacket");
        // The packet is a fixed 32 bytes. Only bytes 0 to 3 and 14 to 15 are set; all others stay
        // zero.
        byte[] buf = new byte[32];
        buf[0] = 0x47;
        buf[1] = (byte) 0xaa;
        buf[2] = 0x76;
        buf[3] = (byte) 0x98;
        buf[14] = (byte) 0xaa;
        buf[15] = 0x0a;
        sendPacket = new DatagramPacket(buf , buf.length, InetAddress.getByName("255.255.255.255"), iPort);
        socket.send(sendPacket);
    }
    public void getWifiList(String strDevuuid){
        // Every field, including the last, ends in a comma.
        String strCache  = "mode=wifi-scan,uuid="+strDevuuid+",from_uuid=123456,";
        byte[] iSoc = StringCodecUtil.Encodec(strCache, "78");
        // The encoded text goes after an 8-byte header, so for example a 40-byte payload makes a
        // 48-byte packet.
        byte[] buf = new byte[iSoc.length + 8];
        System.arraycopy(iSoc, 0, buf, 8, iSoc.length);
        buf[0] = 0x48;
        buf[1] = (byte) 0xaa;
        buf[2] = 0x76;
        buf[3] = (byte) 0x98;
        buf[4] = 0x48;
        buf[5] = (byte) 0xaa;
        buf[6] = 0x76;
        buf[7] = (byte) 0x98;


        // This decoding only feeds the log line; buf itself is what gets sent.
        String str="";
        try {
            str = new String(buf, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        Log.i("UDP", "getWifiList" + str);
        try {
            sendPacket = new DatagramPacket(buf, buf.length, InetAddress.getByName("255.255.255.255"), iPort);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        try {
            // A fresh socket is opened for this send, and the field now refers to it, so later
            // sends and run's final close use it.
            socket=new DatagramSocket();
            socket.send(sendPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void setWifiPoint(String strDevuuid,String strWifiSSid,String strWifiKey){
        // SSID and key are inserted verbatim, so a comma inside either one splits that field.
        String strCache  = "mode=wifi-set,uuid="+strDevuuid+",from_uuid=123456,ssid="+strWifiSSid+",key="+strWifiKey+",";
        byte[] iSoc = StringCodecUtil.Encodec(strCache, "78");
        byte[] buf = new byte[iSoc.length + 8];
        System.arraycopy(iSoc, 0, buf, 8, iSoc.length);
        buf[0] = 0x48;
        buf[1] = (byte) 0xaa;
        buf[2] = 0x76;
        buf[3] = (byte) 0x98;
        buf[4] = 0x48;
        buf[5] = (byte) 0xaa;
        buf[6] = 0x76;
        buf[7] = (byte) 0x98;
        try {
            sendPacket = new DatagramPacket(buf, buf.length, InetAddress.getByName("255.255.255.255"), iPort);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        try {
            socket.send(sendPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void getDevInfo(String strDevuuid){
        // Same framing as the other commands, carrying only the device uuid.
        String strCache  = "mode=get_dev_cap,uuid="+strDevuuid+",";
        byte[] iSoc = StringCodecUtil.Encodec(strCache, "78");
        byte[] buf = new byte[iSoc.length + 8];
        System.arraycopy(iSoc, 0, buf, 8, iSoc.length);
        buf[0] = 0x48;
        buf[1] = (byte) 0xaa;
        buf[2] = 0x76;
        buf[3] = (byte) 0x98;
        buf[4] = 0x48;
        buf[5] = (byte) 0xaa;
        buf[6] = 0x76;
        buf[7] = (byte) 0x98;
        try {
            sendPacket = new DatagramPacket(buf, buf.length, InetAddress.getByName("255.255.255.255"), iPort);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        try {
            socket.send(sendPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Datagrams longer than 10240 bytes are cut to this size by receive.
        byte[] buf = new byte[10240];
        try {
            // If the port cannot be bound, the listener thread returns at once and posts nothing.
            server = new DatagramSocket(iPort);
        } catch (SocketException e) {
            e.printStackTrace();
            return;
        }
        // One packet object is reused for every receive. getLength gives the latest datagram's
        // size, while getData returns the whole shared buffer.
        DatagramPacket recvPacket = new DatagramPacket(buf, buf.length);
        while (isInit) {
            if (server != null) {
                if(recvPacket != null){
                    try {
                        // This blocks until a datagram arrives. If stopUDPClient closes the
                        // socket, receive throws and the isClosed check below ends the loop.
                        server.receive(recvPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(server != null && !server.isClosed()){
                        Log.i("UDP", "UdpBroast" + recvPacket.getAddress().getHostAddress());

                        byte[] tempbyte;
                        Log.i("UDP", "getLength:" + recvPacket.getLength());
                        tempbyte = recvPacket.getData();
                        Log.i("UDP", "tempbytexx:" + tempbyte[0]);
                        Log.i("UDP", "tempbytexx:" + tempbyte[1]);
                        String recvStr = null;
                        String retBuf = "";
                        // The two reply kinds differ in their first two bytes. Text starts at
                        // offset 4, so a 4-byte reply decodes to an empty string.
                        if (recvPacket.getLength() >= 4 && tempbyte[0] == 0x77&& tempbyte[1] == (byte) 0x98) {

                            try {
                                recvStr = new String(tempbyte, 4, recvPacket.getLength() - 4, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            retBuf = StringCodecUtil.hDecodeStr(recvStr);
                            Log.i("UDxP", "retBuf:"+retBuf);
                            // Since indexOf must be greater than 0, a keyword at the very start of
                            // the reply is not matched.
                            if (retBuf.indexOf("wifi-scan") > 0) {
                                int iStart = retBuf.indexOf("[");
                                int iEnd = retBuf.indexOf("]");
                                if(iStart >= 0 && iEnd >= iStart){
                                    // The first '[' through the first ']' is passed on, brackets
                                    // included; for example, 'mode=wifi-scan,list=[a,b],' gives
                                    // '[a,b]'.
                                    String strParam = retBuf.substring(iStart, iEnd+1);
                                    EventBus.getDefault().post(new APConEvent(1, strParam));
                                }
                            }else if (retBuf.indexOf("wifi-set-ret") > 0) {
                                // For a wifi-set result, the whole decoded reply is passed on.
                                EventBus.getDefault().post(new APConEvent(3, retBuf));

                            }else if(retBuf.indexOf("uuid=") > 0) {
                                int iStart = retBuf.indexOf("uuid=");
                                int iEnd = retBuf.indexOf(",", iStart);
                                if (iEnd >= 0) {
                                    // This takes the text between 'uuid=' and the next comma;
                                    // 'mode=x,uuid=ab12,' gives 'ab12'. A value with no comma
                                    // after it is ignored.
                                    String strParam = retBuf.substring(iStart+5, iEnd);
                                    Log.i("UDxP", "strDevUUid=:" + strDevUUid);
                                    Log.i("UDxP", "recvStr2:"+strParam);
                                    // Only this reply kind is filtered by the constructor's uuid;
                                    // the kind below posts any uuid it finds.
                                    if(strParam.equals(strDevUUid)){
                                        EventBus.getDefault().post(new APConEvent(2, strParam));
                                        Log.i("UDxP", "recvStrxxxx222:" + strParam);
                                    }
                                }
                            }
                        }else if (recvPacket.getLength() >= 4 && tempbyte[0] == 0x76&& tempbyte[1] == (byte) 0x98) {

                            try {
                                recvStr = new String(tempbyte, 4, recvPacket.getLength() - 4, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            retBuf = StringCodecUtil.hDecodeStr(recvStr);
                            Log.i("UDxP", "retBuf:" + retBuf);
                            if (retBuf.indexOf("uuid=") > 0) {
                                int iStart = retBuf.indexOf("uuid=");
                                int iEnd = retBuf.indexOf(",", iStart);
                                if (iStart >= 0 && iEnd >= 0) {
                                    String strParam = retBuf.substring(iStart + 5, iEnd);
                                    Log.i("UDxP", "strDevUUid=:" + strDevUUid);
                                    Log.i("UDxP", "recvStr2:" + strParam);
                                    EventBus.getDefault().post(new APConEvent(2, strParam));
                                    Log.i("UDxP", "recvStrxxxx222:" + strParam);
                                }

                            }

                        }
                    }else{
                        // Reached once the socket has been closed; nulling server makes the
                        // cleanup below skip closing it again.
                        server = null;
                        break;
                    }
                }
            }
        }

        // The sending socket is closed too, so the send methods cannot be used after the listener
        // stops.
        if (socket != null) {
            socket.close();
        }

        if(server != null){
            server.close();
        }
    }
    public void stopUDPClient(){
        isInit = false;
        // Clearing isInit alone does not wake a blocked receive; closing the socket does.
        if (server != null) {
            server.close();
        }
    }
}
