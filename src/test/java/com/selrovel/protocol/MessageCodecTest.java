package com.selrovel.protocol;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import unnamed.Message;
import unnamed.MessageCodec;
import unnamed.MessageId;
import unnamed.Request2;
import unnamed.Response2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class MessageCodecTest {

    @Test
    public void messagesSplitAcrossReadsComeBackWhole() throws Exception {
        Request2 request = Request2.create("/r/Echo/echo", new MessageId("a1", 2));
        request.addHeader("dt", "p");
        request.addHeader("dt", "q");
        request.setBody(new byte[]{0, 10, 13, 10});
        MessageCodec codec = new MessageCodec(150, 16, 1);
        byte[] first = codec.encode(request).array();
        byte[] second = "\r\n200\r\nmid:a1 2\r\n\r\n".getBytes("UTF-8");
        byte[] all = new byte[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);

        List<Message> messages = new ArrayList<Message>();
        for (byte b : all) {
            messages.addAll(codec.decode(ByteBuffer.wrap(new byte[]{b})));
        }
        assertEquals(2, messages.size());
        Request2 read = (Request2) messages.get(0);
        assertEquals("/r/Echo/echo", read.getUrl());
        assertEquals("a1 2", read.getMid().toString());
        assertEquals(2, read.getHeaderValues("dt").size());
        assertArrayEquals(request.getBody(), read.getBody());
        Response2 response = (Response2) messages.get(1);
        assertEquals(200, (int) response.getStartLine());
        assertEquals("a1", response.getId());
    }
}
