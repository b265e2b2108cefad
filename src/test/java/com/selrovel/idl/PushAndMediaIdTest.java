package com.selrovel.idl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.wukong.idl.im.models.DeliveryMessageStatusModel;
import com.selrovel.idl.client.push.ReceiverMessageHandler;
import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.android.Reply;
import com.selrovel.protocol.media.MediaType;

import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import unnamed.MediaInfo;
import unnamed.MediaUris;
import unnamed.Request2;
import unnamed.RequestRouter;
import unnamed.Response2;

public class PushAndMediaIdTest {

    @Test
    public void aPushIsDecodedIntoItsTopicsModelAndAcknowledged() throws Exception {
        final BlockingQueue<Object> handled = new LinkedBlockingQueue<Object>();
        new ReceiverMessageHandler<DeliveryMessageStatusModel>("status") {
            @Override
            public void handle(DeliveryMessageStatusModel message, Responder responder) {
                handled.add(message);
                responder.acknowledge();
            }
        };
        DeliveryMessageStatusModel sent = new DeliveryMessageStatusModel();
        sent.conversationId = "c1";
        sent.messageId = 5000000000L;

        assertEquals(200, push("/s/status", CastFactory.getCast("p").cast(sent, true)).getStatus().code);
        DeliveryMessageStatusModel got = (DeliveryMessageStatusModel) handled.poll(5, TimeUnit.SECONDS);
        assertEquals("c1", got.conversationId);
        assertEquals(Long.valueOf(5000000000L), got.messageId);

        assertEquals(400, push("/s/nobody", new byte[]{(byte) 0xc0}).getStatus().code);
        assertEquals(500, push("/s/status", null).getStatus().code);
    }

    private static Response2 push(String topic, byte[] body) throws InterruptedException {
        final BlockingQueue<Response2> replies = new LinkedBlockingQueue<Response2>();
        Request2 request = Request2.builder(topic).addHeader("dt", "p").setBody(body).build();
        request.setReply(new Reply<Response2>() {
            @Override
            public void on(Response2 response) {
                replies.add(response);
            }
        });
        RequestRouter.dispatch(request);
        return replies.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void mediaIdsComeBackAndNameTheirFile() throws Exception {
        MediaInfo photo = new MediaInfo(MediaType.IMAGE_PNG);
        photo.setSequence(123456789012L);
        photo.setBurn(true);
        photo.setHeight(480);
        photo.setWidth(640);
        String id = MediaUris.toMediaUri(photo);
        assertTrue(MediaUris.isMediaId(id));

        MediaInfo back = MediaUris.parseMediaId(id);
        assertEquals(MediaType.IMAGE_PNG, back.getMediaType());
        assertEquals(123456789012L, back.getSequence());
        assertTrue(back.isBurn());
        assertEquals(480, back.getHeight());
        assertEquals(640, back.getWidth());

        MediaInfo audio = new MediaInfo(MediaType.AUDIO_AMR);
        audio.setSequence(7);
        String audioId = MediaUris.toMediaUri(audio);
        assertFalse(MediaUris.parseMediaId(audioId).isBurn());
        assertEquals("http://media.example/media/" + audioId.substring(1) + ".amr", MediaUris.toUrl(audioId));
        assertEquals(audioId, MediaUris.guessMediaUri(MediaUris.toUrl(audioId)));
    }
}
