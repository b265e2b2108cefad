package com.selrovel.idl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.wukong.idl.auth.models.*;
import com.alibaba.wukong.idl.im.models.*;
import com.alibaba.wukong.idl.user.models.ProfileModel;
import com.selrovel.pack.common.Cast;
import com.selrovel.pack.common.CastFactory;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.Decodable;
import unnamed.ErrorMessage;
import unnamed.FieldIndex;
import unnamed.ProfileMessage;

public class PackCastTest {
    private final Cast cast = CastFactory.getCast("p");
    private int seed;

    @Test
    public void everyModelComesBackWithEveryField() throws Exception {
        Class<?>[] models = {LoginModel.class, OAuthModel.class, RefreshTokenModel.class, SmsRequestModel.class,
                TokenLoginModel.class, ProfileModel.class, AttachmentModel.class, AudioContentModel.class,
                BaseConversationModel.class, BaseMessageModel.class, CloudSettingModel.class,
                CloudSettingPushModel.class, ContentModel.class, ConversationInfoModel.class, ConversationModel.class,
                ConversationNotificationModel.class, ConversationPrivateModel.class, CreateConversationModel.class,
                DeliveryMessageReadStatusModel.class, DeliveryMessageStatusModel.class, FileContentModel.class,
                ForwardMessageModel.class, MemberMessageStatusModel.class, MemberRoleModel.class, MessageModel.class,
                MessageReadStatusListModel.class, MessageTagNoticeModel.class, NoticeListModel.class, NoticeModel.class,
                OpenIdExModel.class, PhotoContentModel.class, ReceiverMessageStatusModel.class,
                ReconnectMessageModel.class, SendMessageModel.class, SendResultModel.class,
                SenderMessageStatusModel.class, TextContentModel.class, UnReadMemberModel.class,
                ErrorMessage.class, ProfileMessage.class};
        for (Class<?> model : models) {
            Object original = sample(model, 0);
            byte[] bytes = cast.cast(original, true);
            Object back = cast.cast(bytes, model);
            assertEquals(model, back.getClass());
            // the decode switches cast to the declared types; packing again shows every value came back
            assertArrayEquals(model.getName(), bytes, cast.cast(back, true));
        }
    }

    @Test
    public void argumentsGoBackToBackAndComeBackByTheirTypes() throws Exception {
        TextContentModel text = new TextContentModel();
        text.text = "é";
        Object[] args = {text, Arrays.asList(5000000000L, -7L), null, new byte[0], 3.5, true};
        byte[] bytes = cast.cast(args, false);
        Type[] types = ArgTypes.class.getMethod("call", TextContentModel.class, List.class, String.class,
                byte[].class, Double.class, Boolean.class).getGenericParameterTypes();

        Object[] back = cast.cast(bytes, types);
        assertEquals("é", ((TextContentModel) back[0]).text);
        assertEquals(Arrays.asList(5000000000L, -7L), back[1]);
        assertNull(back[2]);
        assertArrayEquals(new byte[0], (byte[]) back[3]);
        assertEquals(3.5, back[4]);
        assertEquals(true, back[5]);
        assertNull(cast.cast(cast.cast(new Object[0], true), Void.class));
    }

    interface ArgTypes {
        void call(TextContentModel t, List<Long> ids, String none, byte[] raw, Double d, Boolean b);
    }

    /** A model with every @FieldIndex field set: long and short texts, big and negative numbers, nested models. */
    private Object sample(Type type, int depth) throws Exception {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        int n = ++seed;
        if (raw == String.class) {
            return n % 2 == 0 ? "s" + n : "a text longer than thirty-one bytes, no. " + n;
        } else if (raw == Long.class) {
            return n % 2 == 0 ? 5000000000L * n : -70000L - n;
        } else if (raw == Integer.class) {
            return n % 2 == 0 ? 200 + n : -n;
        } else if (raw == Boolean.class) {
            return n % 2 == 0;
        } else if (raw == byte[].class) {
            return new byte[]{(byte) n, -1, 0};
        } else if (raw == List.class) {
            return Collections.singletonList(sample(((ParameterizedType) type).getActualTypeArguments()[0], depth));
        } else if (raw == java.util.Map.class) {
            return Collections.singletonMap("k" + n, "v");
        } else if (depth > 3) {
            return null;
        }
        Decodable model = (Decodable) raw.newInstance();
        for (Field field : raw.getDeclaredFields()) {
            if (field.isAnnotationPresent(FieldIndex.class)) {
                field.set(model, sample(field.getGenericType(), depth + 1));
            }
        }
        return model;
    }
}
